/*
 * Shows the service driver's name, phone number and plate, read from default shared preferences,
 * and lets the user call that number or open SettingMapEventsActivity. When
 * DidiApplication.isDongFengTruck() is true, onCreate first paints the cached values. It then
 * shows a loading dialog while DidiApis.getVehicleInfo runs. On success the returned fields are
 * saved under the SERVICE_ keys and the screen is repainted. On failure the dialog just closes and
 * the cached values stay. The call button reads SERVICE_sim only when tapped, so it dials whatever
 * the latest fetch stored.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler.RequestListenerWithObject;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.objects.ServiceInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 车主信息
 */
public class SavingTruckerInfoActivity extends Activity {

	private TextView mTruckerNameView;
	private TextView mTruckerPlateView;
	private TextView mTruckerNumberView;
	private View mCallBtn;
	private ImageView mNavBtn;
	private Button mBackBtn;

	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_saving_truckerinfo);

		mTruckerNameView = (TextView) findViewById(R.id.saving_trucker_name);
		mTruckerPlateView = (TextView) findViewById(R.id.saving_trucker_plate);
		mTruckerNumberView = (TextView) findViewById(R.id.saving_trucker_number);

		mCallBtn = findViewById(R.id.saving_trucker_call_btn);
		mCallBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at click time, not cached in a field, so a number saved by the vehicle-info
				// callback is used. With no stored value the URI becomes just "tel:".
				String phone = PreferenceManager.getDefaultSharedPreferences(
						SavingTruckerInfoActivity.this).getString(
						"SERVICE_sim", "");
				Intent callintent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(callintent);
			}
		});
		mNavBtn = (ImageView) findViewById(R.id.saving_trucker_nav_btn);
		
		mBackBtn=(Button)findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		mNavBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), SettingMapEventsActivity.class);
				startActivity(intent);
			}
		});

		if (DidiApplication.isDongFengTruck()) {
			// Paint cached values at once, so the screen is not blank while the request runs or if
			// it fails.
			updateInfo();
			final Dialog dialog = DialogFactory
					.createLoadingDialog(SavingTruckerInfoActivity.this);
			dialog.show();
			DidiApis.getVehicleInfo(new RequestListenerWithObject<ServiceInfo>() {

				@Override
				public void onFailure(String msg) {
					dialog.dismiss();
				}

				@Override
				public void onSuccess(ServiceInfo info) {
					dialog.dismiss();
					// These keys are shared with updateInfo and the call button. SERVICE_station
					// is stored but not shown on this screen.
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(SavingTruckerInfoActivity.this);
					Editor ed = sp.edit();
					ed.putString("SERVICE_sim", info.getPhone());
					ed.putString("SERVICE_name", info.getDriver());
					ed.putString("SERVICE_station", info.getStation());
					ed.putString("SERVICE_car", info.getMobile());
					
					// commit writes synchronously, so the updateInfo call right after reads the
					// new values.
					ed.commit();
					updateInfo();

				}
			});
		}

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
	
	

	/**
	 * Copies SERVICE_sim, SERVICE_name and SERVICE_car from preferences into the three text views.
	 * A missing key shows an empty string.
	 */
	private void updateInfo() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(SavingTruckerInfoActivity.this);
		mTruckerNumberView.setText(sp.getString("SERVICE_sim",
				""));
		mTruckerNameView
				.setText(sp.getString("SERVICE_name", ""));
		mTruckerPlateView
				.setText(sp.getString("SERVICE_car", ""));
	}
}
