/*
 * Turns each HTTP reply into listener callbacks. Failed requests go to onFailure, where a 403 runs
 * a logout sequence and any other code reports a network error. A successful reply first takes a
 * uid from the headers when none is known, then reads status and msg. A RequestListener hears only
 * status 0 or 1, while any other listener gets every nonzero status parsed by a new instance of
 * clazz through handleType.
 */
package com.android.cd.didiexpress.driver.apis;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.PushPositonService;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class ResponseHandler<T> extends TextHttpResponseHandler {

	private final String TAG = ResponseHandler.class.getSimpleName();

	/**
	 * May be null; every callback is then skipped.
	 */
	private BaseRequestListener mListener;

	/**
	 * Needed only for object listeners: it must have a public no-argument constructor and a public
	 * handleParse(String).
	 */
	private Class<?> clazz;

	public ResponseHandler() {
		super();
	}

	public ResponseHandler(BaseRequestListener mListener) {
		super();
		this.mListener = mListener;
	}

	public ResponseHandler(Class<?> clazz, BaseRequestListener mListener) {
		super();
		this.mListener = mListener;
		this.clazz = clazz;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.d(TAG, "errorCode:" + statusCode + "  msg:" + responseString + throwable);

		if (mListener != null) {
			// The 403 path runs only when a listener is set, and it runs the logout steps in place
			// of calling the listener.
			if (statusCode == HttpStatus.SC_FORBIDDEN) {
				Log.d(TAG, "cc: 403 error");
				Context context = DidiApplication.getContext();
				context.stopService(new Intent(context, PushPositonService.class));
				Utils.setBind(context, false);
				DidiApplication.setLogin(false);
				DataHelper.cleanData();
				Utils.clearUserInfowithoutPhone();
				Utils.startAuthActivityLogout(context);
				
			} else {
				mListener.onFailure("网络错误");
			}
		}
	}

    @SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Log.d(TAG, "errorCode:" + statusCode + "  msg:" + responseString);
		Gson gson = new Gson();
		int status;
		String msg = null;

		// A uid is looked for only while none is known; the lazy group stops at the first
		// semicolon, so "uid=42; path=/" yields 42, and a value with no semicolon after the uid
		// does not match.
		if (DidiApplication.getUID() == null) {
			for (Header header : headers) {
				if (header.getValue().contains("uid")) {
					String strRegex = "uid=(.*?);";
					String strHeader = header.getValue();
					Pattern pattern = Pattern.compile(strRegex);
					Matcher matcher = pattern.matcher(strHeader);
					if (matcher.find()) {
						String uid = matcher.group(1);
						if (uid != null && !"".equals(uid)) {
							Utils.setUID(uid);
						}
					}
				}
			}
		}

		BaseResponseType base = null;

		try {
			// A malformed body is reported as a network error and ends processing.
			base = gson.fromJson(responseString, BaseResponseType.class);
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onFailure("网络错误");
			}
			return;
		}
		// an empty body parses to null
		if (base == null) {
			if (mListener != null) {
				mListener.onFailure("网络错误");
			}
			return;
		}
		status = base.status;
		msg = base.msg;

		if (mListener != null) {
			Log.d(TAG, " msg:" + msg);
			if (mListener instanceof RequestListener) {
				RequestListener listener = (RequestListener) mListener;
				// Status 0 passes msg to onFailure and 1 calls onSuccess; any other status calls
				// neither.
				switch (status) {
				case 0:
					listener.onFailure(msg);
					break;
				case 1:
					listener.onSuccess();
					break;
				}
			} else {
				RequestListenerWithObject<T> listener = (RequestListenerWithObject<T>) mListener;
				// Any nonzero status, not only 1, goes to handleType.
				switch (status) {
				case 0:
					listener.onFailure(msg);
					break;
				default:
					handleType(responseString);
					break;
				}
			}

		}
	}

	@SuppressWarnings("unchecked")
	private void handleType(String detailInfo) {

		// Separates a parse failure, which is reported, from an exception thrown inside
		// listener.onSuccess, which is only printed, so the listener never hears both success and
		// failure.
		boolean parsed = false;
		try {
			// A new instance of clazz parses the body by reflection. A failed parse, including a
			// null clazz, is printed and reported to the listener as a network error.
			Method method = clazz.getMethod("handleParse", new Class[] { String.class });
			RequestListenerWithObject<T> listener = (RequestListenerWithObject<T>) mListener;
			T t = (T) method.invoke(clazz.newInstance(), detailInfo);
			parsed = true;
			listener.onSuccess(t);

		} catch (Exception e) {
			e.printStackTrace();
			if (!parsed)
				mListener.onFailure("网络错误");
		}
	}

	public void setListener(BaseRequestListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Status 0 passes the server msg here; every other failure passes the fixed network error
	 * text.
	 */
	public interface BaseRequestListener {
		/**
		 * 发生未知错误时被调用
		 */
		public void onFailure(String msg);
	}

	public interface RequestListener extends BaseRequestListener {
		/**
		 * 请求正确返回时被调用
		 */
		public void onSuccess();
	}

	public interface RequestListenerWithObject<T> extends BaseRequestListener {
		/**
		 * 请求正确返回时被调用
		 */
		public void onSuccess(T t);
	}
}
