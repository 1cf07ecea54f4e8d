/*
 * Shows the settings layout as a static screen. It puts fixed text in the contact number and
 * version fields and hands taps on its rows to a SettingItemCLick set by the host, giving the
 * tapped view's id. It has no status toggle, version check or notice indicator, and it only looks
 * up the status text and update version views.
 */
package com.android.cd.didiexpress.driver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.R;

public class SettingsMapDownloadFragment extends Fragment implements View.OnClickListener {
	
	private TextView mSettingPassword; //修改密码
	private TextView mSettingOfflineMap; //离线地图
	private TextView mSettingFeedback; //意见反馈
	private TextView mSettingUserMan; //用户手册
	private View mSettingUpdateContainer;
	private View mSettingContactContainer;
	private TextView mSettingUpdateVersion;
	private TextView mSettingStatusText;
	private ImageView mSettingStatusPicture;
	private Button mSettingUserCancel;
	private TextView mSettingContactNumber;
	/**
	 * Must be set with setmSettingItemCLick before any row is tapped, because onClick uses it
	 * without checking for null.
	 */
	private SettingItemCLick mSettingItemCLick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, as the fragment manager adds the returned view to its
		// container.
		View view = inflater.inflate(R.layout.settings_fragment, container,false);
		mSettingStatusPicture = (ImageView)view.findViewById(R.id.setting_title_pic);
		mSettingStatusText = (TextView)view.findViewById(R.id.settings_user_status);
		mSettingPassword = (TextView)view.findViewById(R.id.settings_password);
		mSettingOfflineMap = (TextView)view.findViewById(R.id.settings_map);
		mSettingFeedback = (TextView)view.findViewById(R.id.settings_feekback);
		mSettingUserMan = (TextView)view.findViewById(R.id.settings_user_man);
		mSettingContactNumber = (TextView)view.findViewById(R.id.settings_contact_number);
		mSettingUpdateVersion = (TextView)view.findViewById(R.id.settings_update_version);
		mSettingUpdateContainer = view.findViewById(R.id.settings_update_container);
		mSettingContactContainer = view.findViewById(R.id.settings_contact_container);
		mSettingUserCancel = (Button)view.findViewById(R.id.settings_cancel);
		
		//设置固话电话
		mSettingContactNumber.setText("55501234");
		//设置当前程序版本信息
		mSettingUpdateVersion.setText("V3.1");
		
		
		// Each of these rows reports to onClick. The update row has a listener but no case in
		// onClick, so tapping it does nothing, and the notice row is left without a listener.
		mSettingPassword.setOnClickListener(this);
		mSettingOfflineMap.setOnClickListener(this);
		mSettingFeedback.setOnClickListener(this);
		mSettingUserMan.setOnClickListener(this);
		mSettingUpdateContainer.setOnClickListener(this);
		mSettingContactContainer.setOnClickListener(this);
		mSettingStatusPicture.setOnClickListener(this);
		mSettingUserCancel.setOnClickListener(this);
		return view;
	}


	public void setmSettingItemCLick(SettingItemCLick mSettingItemCLick) {
		this.mSettingItemCLick = mSettingItemCLick;
	}

	@Override
	public void onClick(View v) {
	
		// Hands the id on unchanged; only the seven ids listed here reach the host.
		switch (v.getId()) {
		case R.id.setting_title_pic:
			mSettingItemCLick.onSettingItemClick(R.id.setting_title_pic);
			break;
		case R.id.settings_map:
			mSettingItemCLick.onSettingItemClick(R.id.settings_map);
			break;
		case R.id.settings_cancel:
			mSettingItemCLick.onSettingItemClick(R.id.settings_cancel);
			break;
		case R.id.settings_contact_container:
			mSettingItemCLick.onSettingItemClick(R.id.settings_contact_container);
			break;
		case R.id.settings_feekback:
			mSettingItemCLick.onSettingItemClick(R.id.settings_feekback);
			break;
		case R.id.settings_password:
			mSettingItemCLick.onSettingItemClick(R.id.settings_password);
			break;
		case R.id.settings_user_man:
			mSettingItemCLick.onSettingItemClick(R.id.settings_user_man);
			break;
		}
	}
	
	/**
	 * A separate type from the SettingItemCLick nested in the other settings fragments, so a host
	 * serving several of them implements each one.
	 */
	public interface SettingItemCLick {
		public void onSettingItemClick(int id);
	}
}
