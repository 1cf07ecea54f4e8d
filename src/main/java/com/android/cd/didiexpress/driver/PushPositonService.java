/*
 * Background service that reports the driver's position to the server and hands it to bound
 * clients. onCreate schedules a repeating alarm that restarts the service every 300,000 ms (five
 * minutes). Each start asks for network location updates. The first fix is stored in lat and lng,
 * uploaded through postRunable and broadcast to registered callbacks. The location manager is then
 * destroyed until the next start. Bound clients register callbacks through the binder and receive
 * the last position as soon as they register.
 */
package com.android.cd.didiexpress.driver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Order;
import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.List;

public class PushPositonService extends Service implements
		AMapLocationListener {
	private final static String TAG = "PushPositonService";

	/**
	 * The last fix. A latitude of 0 is treated as no fix yet, so nothing is broadcast before the
	 * first update.
	 */
	private double lat, lng;

	private LocationManagerProxy mAMapLocationManager;
	private RemoteCallbackList<LocationCallBack> mCallbacks = new RemoteCallbackList<LocationCallBack>();

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AlarmManager mManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE) ;
		Intent intent = new Intent(this, PushPositonService.class);
		// The alarm targets this same service, so each firing arrives as another onStartCommand.
		mIntent = PendingIntent.getService(this, R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mManager.setRepeating(AlarmManager.RTC_WAKEUP,
				300000, 300000, mIntent);
	}

	private PendingIntent mIntent;

	@Override
	public void onDestroy() {
		// The null check is needed because the manager is destroyed and cleared after each fix.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		manager.cancel(mIntent);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A fresh manager is fetched when the previous one was destroyed after its fix.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		try {
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 5000, 10, this);
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
			Log.e(TAG, "request location error.");
		}
		// Sticky, so the system restarts the service if it is killed.
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	LocationServiceConnection.Stub binder = new LocationServiceConnection.Stub() {

		@Override
		public void unregister(LocationCallBack e) throws RemoteException {
			mCallbacks.unregister(e);

		}

		@Override
		public void register(LocationCallBack e) throws RemoteException {
			mCallbacks.register(e);
			// The last position is sent to the whole callback list, including clients registered
			// earlier. Each beginBroadcast must be matched by finishBroadcast.
			if (lat != 0) {
				int N = mCallbacks.beginBroadcast();
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).onLocationChanged(lat, lng);
					} catch (RemoteException err) {
						err.printStackTrace();
					}
				}
				mCallbacks.finishBroadcast();
			}
		}
	};

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Log.d(TAG, lat + "   " + lng);
			lat = location.getLatitude();
			lng = location.getLongitude();
			mhandler.post(postRunable);
			// Only one fix is used per start. The manager is destroyed and cleared, so the next
			// onStartCommand creates a new one.
			mAMapLocationManager.destroy();
			mAMapLocationManager = null;
			if (lat != 0) {
				int N = mCallbacks.beginBroadcast();
				System.out.println("size is :" + N);
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).onLocationChanged(lat, lng);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mCallbacks.finishBroadcast();
			}
		}
	}

	/**
	 * Created along with the service, so postRunable runs on the service's main thread.
	 */
	Handler mhandler = new Handler();
	Runnable postRunable = new Runnable() {

		@Override
		public void run() {
			Log.v(TAG, "lat:"+lat+" lng:"+lng);
			// Uploads only when a user id exists or the user is logged in. Orders in the ready or
			// working action are collected so their ids travel with the position. When the joined
			// id string is empty, the plain position post is sent instead.
			if (DidiApplication.getUID() != null||DidiApplication.isLogin()) {
				List<Order> myOrders = DataHelper.getOrders("actions in (?,?) ", new String[]{String.valueOf(Order.OrderConstant.actions_ready), String.valueOf(Order.OrderConstant.actions_working)},true);
				List<String> idList = new ArrayList<String>();
				for (int i = 0; i < myOrders.size(); i++) {
					idList.add(String.valueOf(myOrders.get(i).getOrder_id()));
				}
				String order_ids = Utils.getIds(idList);
				if("".equals(order_ids)){
					DidiApis.doPostPosition(lat, lng, listener);
				}else{
					DidiApis.doPostPosition(PostConstant.Position.REQUEST_WORKING, lat, lng, order_ids, listener);
				}
				// Also restarts the push connection if it has dropped.
				if (!PushManager.isConnected(getApplicationContext())) {
					PushManager.resumeWork(PushPositonService.this);
				}
			}
		}
	};
	ResponseHandler.RequestListener listener = new ResponseHandler.RequestListener() {

		@Override
		public void onSuccess() {
			Log.v(TAG, "push postion success");
		}

		@Override
		public void onFailure(String msg) {
			Log.v(TAG, "push postion failed");
		}
	};

}
