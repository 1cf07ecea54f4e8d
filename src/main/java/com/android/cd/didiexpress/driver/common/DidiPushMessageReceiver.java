package com.android.cd.didiexpress.driver.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.cd.didiexpress.driver.FinishOrderPushActivity;
import com.android.cd.didiexpress.driver.MainActivity;
import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.PushConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push service's bind result and messages. The bind is registered with the server;
 * a message {"type":N,"id":"X"} is sent on to the app as the broadcast
 * "com.android.cd.didi.push.actions" (int "type", String "id"). Where the receivers of that
 * broadcast read the database, the data is fetched first: the order (1: NewOrderPushActivity
 * shows it), the notice (2: MainActivity marks a stored notice as new), the user (5:
 * NewOrderReceiver reads the verify status, MainActivity and SettingsActivity the on/off status).
 * A finished order (4) and a changed order (7, 9: MainActivity reads its new actions and cash
 * back) refresh the order, then the cash back of it and of the cards' orders together, since the
 * stored cash back is replaced as a whole; 4 then opens the finished-order screen.
 */
public class DidiPushMessageReceiver extends PushMessageReceiver {

	private static final String TAG = DidiPushMessageReceiver.class.getSimpleName();

	public static final String ACTION_PUSH = "com.android.cd.didi.push.actions";

	@Override
	public void onBind(final Context context, String userId, String channelId) {
		// The application context is kept for the reply callbacks, which run after this call has
		// returned.
		final Context appContext = context.getApplicationContext();
		DidiApis.doPostPusherInfo(userId, channelId, Utils.getDeviceModel(),
				Utils.getDeviceProduct(), Utils.getDeviceName(),
				new ResponseHandler.RequestListener() {

					@Override
					public void onSuccess() {
						// The bind is marked only when the server has accepted the ids. A failure
						// leaves it unmarked.
						Utils.setBind(appContext, true);
					}

					@Override
					public void onFailure(String msg) {
						Log.d(TAG, "bind failed: " + msg);
					}
				});
	}

	@Override
	public void onMessage(Context context, String message) {
		final int type;
		final String id;
		try {
			JSONObject json = new JSONObject(message);
			// Missing members do not fail the message: type becomes -1, id becomes "", and the
			// message is still handled.
			type = json.optInt("type", -1);
			id = json.optString("id", "");
		} catch (JSONException e) {
			Log.d(TAG, "bad message: " + message);
			return;
		}
		final Context appContext = context.getApplicationContext();
		switch (type) {
		case PushConstant.PUSH_TYPE_NEW_ORDER:
			DidiApis.doGetOrderDetails(id, PostConstant.Orders.REQUEST_TYPE_FULL, new Fetched(appContext, type, id));
			break;
		case PushConstant.PUSH_TYPE_BROADCAST:
			DidiApis.doGetBroadcast(id, new Fetched(appContext, type, id));
			break;
		case PushConstant.PUSH_TYPE_ACCOUNT_CHECK:
			DidiApis.doGetUserInfo("0", new Fetched(appContext, type, id));
			break;
		case PushConstant.PUSH_TYPE_FINISH_ORDER:
		case 7:
		case 9:
			DidiApis.doGetOrderDetails(id, PostConstant.Orders.REQUEST_TYPE_FULL, new Fetched(appContext, type, id) {
				@Override
				void done() {
					String ids = MainActivity.getNeedRefreshIds();
					// The ids from getNeedRefreshIds end with a comma. With "12,34," the id 34 is
					// already in the list, since ",12,34," contains ",34,", so the list is sent as
					// is. The id 5 gives "12,34,5", and an empty list gives "5".
					DidiApis.doGetReturnMoneyWithOrderId(("," + ids).contains("," + id + ",") ? ids : ids + id, new Fetched(appContext, type, id) {
						@Override
						void done() {
							// Only a finished order opens the screen, and only after both fetches
							// have ended. Types 7 and 9 only broadcast.
							if (type == PushConstant.PUSH_TYPE_FINISH_ORDER) {
								Intent intent = new Intent(appContext, FinishOrderPushActivity.class);
								intent.putExtra("order_id", id);
								// NEW_TASK is required to start an activity from a context that is
								// not an activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(intent);
							}
							// The broadcast follows the screen start, whether the cash-back fetch
							// succeeded or failed.
							super.done();
						}
					});
				}
			});
			break;
		default:
			// Types with no data to fetch are passed on at once.
			sendPush(appContext, type, id);
			break;
		}
	}

	private static void sendPush(Context context, int type, String id) {
		Intent intent = new Intent(ACTION_PUSH);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		context.sendBroadcast(intent);
	}

	/**
	 * Goes on once a fetch has ended, stored or not: the push is broadcast either way, and the
	 * receivers read whatever the database holds.
	 */
	private static class Fetched implements ResponseHandler.RequestListenerWithObject<Object> {
		private final Context mContext;
		private final int mType;
		private final String mId;

		Fetched(Context context, int type, String id) {
			mContext = context;
			mType = type;
			mId = id;
		}

		/**
		 * The chained fetches override this method: the first one starts the cash-back fetch here
		 * instead of broadcasting.
		 */
		void done() {
			sendPush(mContext, mType, mId);
		}

		@Override
		public void onSuccess(Object t) {
			done();
		}

		@Override
		public void onFailure(String msg) {
			Log.d(TAG, "push " + mType + " fetch failed: " + msg);
			done();
		}
	}
}
