/*
 * Hosts SettingsFragment and serves as its click callback, routing each item id to an action.
 * Items can launch other screens, dial the service number, clear the new-notice flag or check for
 * an app update. The update check compares the installed versionCode with the server's version_id
 * parsed as an int. A push BroadcastReceiver is registered in onCreate and unregistered in
 * onDestroy, so its lifetime matches the activity. Account-check pushes refresh the fragment's
 * user status from the local database.
 */
package com.android.cd.didiexpress.driver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PushConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler.RequestListenerWithObject;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.UpdateVersionManager;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.fragments.SettingsFragment;
import com.android.cd.didiexpress.driver.fragments.SettingsFragment.SettingItemCLick;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.android.cd.didiexpress.driver.objects.Version;
import com.android.cd.didiexpress.driver.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends FragmentActivity implements
		SettingItemCLick {
	/**
	 * Shared with PushReciever, which updates it when an account-check push arrives.
	 */
	SettingsFragment fragment;
	/**
	 * Created with the activity so the same instance is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private PushReciever mPushReciever = new PushReciever();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);

		fragment = new SettingsFragment();
		// The callback is set before the fragment is attached, so clicks reach onSettingItemClick
		// from the first display.
		fragment.setmSettingItemCLick(this);
		HandleFragment(fragment);
		doRigestBroadcast();
	}

	private void HandleFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.setting_contain, fragment);
		// Does not throw if state was already saved, but then the replacement can be lost when the
		// activity is restored.
		ft.commitAllowingStateLoss();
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

	@Override
	public void onSettingItemClick(int item) {
		switch (item) {
		case R.id.settings_notice:
			SharedPreferences shareP = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Clears the unread-notice flag before opening the notice list.
			shareP.edit().putBoolean("new_broadcast_delivery", false)
					.commit();
			Intent intent = new Intent(this, NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_contact_container:
			Intent callintent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + getString(R.string.sevice_number)));
			startActivity(callintent);
			break;
		case R.id.settings_feekback:
			intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			this.startActivity(intent);
			break;
		case R.id.settings_password:
			intent = new Intent(this, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_user_man:
			intent = new Intent(this, GuideActivity.class);
			// The user_man extra tells GuideActivity it was opened from settings.
			intent.putExtra("user_man", true);
			startActivity(intent);
			break;
		case R.id.settings_update_container:
			final Dialog progress = DialogFactory.createLoadingDialog(this);
			progress.show();
			DidiApis
					.doGetVersion(new RequestListenerWithObject<Version>() {

						@Override
						public void onFailure(String msg) {
							progress.dismiss();
							Toast.makeText(SettingsActivity.this, "获取版本信息失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(final Version versionInfo) {
							progress.dismiss();
							if (versionInfo != null) {
								// 获取当前程序包信息PackageManager
								PackageManager packageManager = getApplication()
										.getPackageManager();
								try {
									// 获取程序包信息
									PackageInfo packInfo = packageManager
											.getPackageInfo(getApplication()
													.getPackageName(), 0);
									// 当前版本号
									int version = packInfo.versionCode;
									// For example, installed versionCode 12 with server version_id
									// "12" shows the up-to-date dialog, while "13" opens the
									// update dialog with the download URL and description.
									if (version >= Integer
											.parseInt(versionInfo.getVersion_id())) {
										final GeneralDialog dialog = DialogFactory
												.createGeneralDialog(
														SettingsActivity.this,
														"当前已是最新版本");
										dialog.setLeftBtn("确定",
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												});
										dialog.show();
									} else {
										UpdateVersionManager.showUpdateDialog(
												SettingsActivity.this,
												versionInfo.getAndroid_url(),
												versionInfo.getVersion_desc());
									}
								} catch (NameNotFoundException e) {
									// The loading dialog was already dismissed, so the user sees
									// no message in this case.
									e.printStackTrace();
								}

							}
						}
					});
			break;
		case R.id.settings_map:
			intent = new Intent(this, OfflineMapManageActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with doRigestBroadcast in onCreate; done before super.onDestroy.
		unregisterReceiver(mPushReciever);
		super.onDestroy();
	}

	private void doRigestBroadcast() {
		// Only broadcasts with this exact action reach the receiver; the push type comes from the
		// int extra "type".
		IntentFilter filter = new IntentFilter(
				"com.android.cd.didi.push.actions");
		registerReceiver(mPushReciever, filter);
	}

	class PushReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			// An account-check push refreshes the user status from the local database; other types,
			// including the -1 default, are ignored.
			case PushConstant.PUSH_TYPE_ACCOUNT_CHECK:
				// Looks up the stored user by the current phone. With no record, or before the
				// fragment exists, nothing changes.
				UserInfo info=DataHelper.getUserInfo(DidiApplication.getPhone());
				if(info!=null){
					if(fragment!=null){
						fragment.setUserStatus(info.getStatus());
					}
				}
				break;

			}
		}
	}
}
