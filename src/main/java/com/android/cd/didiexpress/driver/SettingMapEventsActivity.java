/*
 * onCreate shows a loading dialog and starts DidiApis.doGetRescueLocation with mLocationListener,
 * whose success and failure callbacks both dismiss the dialog. On success the point is kept in
 * mLocation and its name and address shown; mLocation stays null when the reply carries none or
 * the request fails, and the navigation button does nothing while it is null. With a point, the
 * button builds a geo: URI from its latitude and longitude and labels the marker with its name.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.objects.RescueLocation;
import com.umeng.analytics.MobclickAgent;

/**
 * The rescue point for the driver's rescue, fetched from the server: its name and address, and a
 * button that hands it to a navigation app with a geo: intent; cancel closes.
 */
public class SettingMapEventsActivity extends Activity implements View.OnClickListener {

	private TextView mName;
	private TextView mAddress;
	/**
	 * Set only from onSuccess with a non-null result; it gates the navigation button.
	 */
	private RescueLocation mLocation;
	/**
	 * Made non-cancelable by DialogFactory, so only the callbacks below take it away.
	 */
	private Dialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_map_activity);
		mName = (TextView) findViewById(R.id.textTile);
		mAddress = (TextView) findViewById(R.id.text1);
		findViewById(R.id.gotonav).setOnClickListener(this);
		findViewById(R.id.map_cancel).setOnClickListener(this);
		mProgress = DialogFactory.createLoadingDialog(this);
		mProgress.show();
		// mLocationListener is a field initialised when the activity object is built, so it
		// already exists here.
		DidiApis.doGetRescueLocation(mLocationListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	ResponseHandler.RequestListenerWithObject<RescueLocation> mLocationListener = new ResponseHandler.RequestListenerWithObject<RescueLocation>() {

		@Override
		public void onSuccess(RescueLocation location) {
			mProgress.dismiss();
			// A null result still arrives as success: a toast is shown and the name and address
			// stay empty.
			if (location == null) {
				Toast.makeText(SettingMapEventsActivity.this, "暂无救援点信息", Toast.LENGTH_SHORT).show();
				return;
			}
			mLocation = location;
			mName.setText(location.getName());
			mAddress.setText(location.getAddress());
		}

		@Override
		public void onFailure(String msg) {
			mProgress.dismiss();
			Toast.makeText(SettingMapEventsActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gotonav:
			// Nothing to navigate to until the rescue point has arrived.
			if (mLocation == null) {
				return;
			}
			// With latitude 30.5 and longitude 104.0 the point is "30.5,104.0" and the URI becomes
			// geo:30.5,104.0?q=30.5,104.0(name), where q asks the map app for a labelled marker at
			// that point.
			String point = mLocation.getLat() + "," + mLocation.getLng();
			// Uri.encode escapes the name so spaces, brackets or Chinese characters cannot break
			// the query part.
			Uri uri = Uri.parse("geo:" + point + "?q=" + point + "("
					+ Uri.encode(mLocation.getName()) + ")");
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				// With no app able to handle the geo: intent, startActivity throws
				// ActivityNotFoundException, and a toast is shown instead.
				Toast.makeText(this, "未找到导航应用", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.map_cancel:
			finish();
			break;
		}
	}
}
