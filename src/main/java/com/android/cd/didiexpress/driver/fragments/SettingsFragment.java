/*
 * Builds the driver settings screen: it finds the rows of the settings layout, passes taps on most
 * of them to a SettingItemCLick set by the host as view ids, and shows and changes the driver's
 * online or offline status. The status starts from the UserInfo stored for the app's phone. Each
 * change requested on this screen goes through mStatusHandler, which flips mCurrentUserStatus only
 * after the server accepts, then redraws it with updateStatus and saves it with DataHelper. Each
 * onResume reads the installed version and asks the server for the latest one to colour the
 * version text. It also shows or hides the notice indicator from a shared preference.
 */
package com.android.cd.didiexpress.driver.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PostConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.android.cd.didiexpress.driver.objects.Version;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	private View mSettingNotice;
	private TextView mSettingPassword; //修改密码
	private TextView mSettingOfflineMap; //离线地图
	private TextView mSettingFeedback; //意见反馈
	private TextView mSettingUserMan; //用户手册
	private View mSettingUpdateContainer;
	private View mSettingContactContainer; //联系客服
	private TextView mSettingUpdateVersion; //版本号
	private TextView mSettingStatusText;
	private ImageView mSettingStatusPicture; //在线离线状态
	private Button mSettingUserCancel; //注销
	private TextView mSettingContactNumber; //联系客服电话
	private ImageView mSettingNoticeImg;

	private UserInfo mUserInfo;
	/**
	 * Holds a UserInfo.UserInfoConstant status value; updateStatus draws only status_on and
	 * status_off, and mStatusHandler moves between just those two.
	 */
	private int mCurrentUserStatus;
	/**
	 * Shown as the version text if the package lookup in onResume fails; mVersionCode then stays
	 * 0, so any server version id above 0 turns the text red.
	 */
	private String mCurrentVersion = "0.0";
	private int mVersionCode;

	/**
	 * Receives forwarded taps; it must be set through setmSettingItemCLick before the user taps a
	 * forwarded row, because onClick calls it without a null check.
	 */
	private SettingItemCLick mSettingItemCLick;

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment manager adds the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		mSettingNotice = view.findViewById(R.id.settings_notice);
		mSettingStatusPicture = (ImageView) view.findViewById(R.id.setting_title_pic);
		mSettingStatusText = (TextView) view.findViewById(R.id.settings_user_status);
		mSettingPassword = (TextView) view.findViewById(R.id.settings_password);
		mSettingOfflineMap = (TextView) view.findViewById(R.id.settings_map);
		mSettingFeedback = (TextView) view.findViewById(R.id.settings_feekback);
		mSettingUserMan = (TextView) view.findViewById(R.id.settings_user_man);
		mSettingContactNumber = (TextView) view.findViewById(R.id.settings_contact_number);
		mSettingUpdateVersion = (TextView) view.findViewById(R.id.settings_update_version);
		mSettingUpdateContainer = view.findViewById(R.id.settings_update_container);
		mSettingContactContainer = view.findViewById(R.id.settings_contact_container);
		mSettingUserCancel = (Button) view.findViewById(R.id.settings_cancel);
		mSettingNoticeImg = (ImageView) view.findViewById(R.id.main_tab_setting_ind);

		mSettingContactNumber.setText(R.string.sevice_number);
		
		// Each of these rows reports to onClick, which hands its id to mSettingItemCLick; the
		// status picture's entry is replaced further down.
		mSettingPassword.setOnClickListener(this);
		mSettingOfflineMap.setOnClickListener(this);
		mSettingFeedback.setOnClickListener(this);
		mSettingUserMan.setOnClickListener(this);
		mSettingUpdateContainer.setOnClickListener(this);
		mSettingContactContainer.setOnClickListener(this);
		mSettingStatusPicture.setOnClickListener(this);
		mSettingUserCancel.setOnClickListener(this);
		mSettingNotice.setOnClickListener(this);

		// Looks up the stored profile for the app's phone; with no stored profile the screen
		// starts as offline.
		mUserInfo = DataHelper.getUserInfo(DidiApplication.getPhone());

		//get mine status
		if(mUserInfo != null)
			mCurrentUserStatus = mUserInfo.getStatus();
		else
			mCurrentUserStatus = UserInfo.UserInfoConstant.status_off;
		updateStatus();

		// Tapping the status text opens the text popup instead of being forwarded to the host.
		mSettingStatusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popStatusSelection();
			}
		});

		// A view keeps one click listener, so this replaces the one set to this fragment above.
		// Tapping the picture toggles the status at once: online posts an off request, and any
		// other value posts an on request.
		mSettingStatusPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrentUserStatus == UserInfo.UserInfoConstant.status_on)
					DidiApis.doPostUserStatus(PostConstant.UserStatus.REQUEST_STATUS_OFF, mStatusHandler);
				else
					DidiApis.doPostUserStatus(PostConstant.UserStatus.REQUEST_STATUS_ON, mStatusHandler);
			}
		});

		return view;
	}
	
	@Override
	public void onResume() {
		
		// Reads the installed package's versionName and versionCode; on NameNotFoundException the
		// earlier values stay, which on the first resume are 0.0 and 0.
		PackageManager packageManager = getActivity().getApplication().getPackageManager();
        PackageInfo packInfo;
        try {
			packInfo = packageManager.getPackageInfo(getActivity().getApplication().getPackageName(),0);
			mCurrentVersion = packInfo.versionName;
			mVersionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			
		}
        
        mSettingUpdateVersion.setText(mCurrentVersion);
        // Asks the server for the latest version. On success the text turns red when the installed
        // versionCode is below the server's version_id, for example 5 against 7, and dark gray
        // otherwise, for example 7 against 7. A failure or a null result leaves the colour as it
        // was, and Integer.parseInt throws if version_id is not a decimal integer.
        DidiApis.doGetVersion(new ResponseHandler.RequestListenerWithObject<Version>() {
        	
        	@Override
        	public void onFailure(String msg) {
        	}
        	
        	@Override
        	public void onSuccess(Version t) {
        		if(t != null){
        			if(mVersionCode < Integer.parseInt(t.getVersion_id())){
        				mSettingUpdateVersion.setTextColor(Color.rgb(222, 51, 51));
        			}else {
        				mSettingUpdateVersion.setTextColor(Color.rgb(68, 68, 68));
					}
        		}
        	}
		});
		
        // Shows the indicator image while the default preferences hold new_broadcast_delivery as
        // true; a missing key counts as false.
        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(sharedPreferences.getBoolean("new_broadcast_delivery", false)){
        	mSettingNoticeImg.setVisibility(View.VISIBLE);
        } else {
        	mSettingNoticeImg.setVisibility(View.GONE);
		}
 
        
		super.onResume();
	}

	/**
	 * Lets the host push a status learned elsewhere; it redraws the status but neither posts it to
	 * the server nor saves it.
	 */
	public void setUserStatus(int status) {
		mCurrentUserStatus = status;
		updateStatus();
	}

	/**
	 * Builds a new image popup on each call and anchors it below the status picture. It is
	 * focusable so that it receives the back key handled below.
	 */
	public void popPicStatusSelection() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_image_user_status_check, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setFocusable(true);

		ImageView statusOn = (ImageView) view.findViewById(R.id.status_on);
		ImageView statusOff = (ImageView) view.findViewById(R.id.status_off);

		statusOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
				// Tapping the state already shown only closes the popup. Otherwise the display
				// switches when the server answers, as mStatusHandler flips the status.
				if(mCurrentUserStatus != UserInfo.UserInfoConstant.status_on) {
					DidiApis.doPostUserStatus(PostConstant.UserStatus.REQUEST_STATUS_ON, mStatusHandler);
				}
			}
		});

		statusOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
				if(mCurrentUserStatus != UserInfo.UserInfoConstant.status_off) {
					DidiApis.doPostUserStatus(PostConstant.UserStatus.REQUEST_STATUS_OFF, mStatusHandler);
				}
			}
		});

		// Back dismisses the popup and consumes the key; any other key is left unhandled.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean handled = false;
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
					handled = true;
				}
				return handled;
			}
		});

		pop.showAsDropDown(mSettingStatusPicture);
	}

	/**
	 * Offers the same on and off choice as popPicStatusSelection, with text items and anchored
	 * under the status text; the status text's listener in onCreateView opens it.
	 */
	public void popStatusSelection() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_user_status_check, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setFocusable(true);

		TextView statusOn = (TextView) view.findViewById(R.id.status_on);
		TextView statusOff = (TextView) view.findViewById(R.id.status_off);

		statusOn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
				// Like the off branch, this one leaves the status to mStatusHandler, so the
				// display waits for the server callback.
				if(mCurrentUserStatus != UserInfo.UserInfoConstant.status_on) {
					DidiApis.doPostUserStatus(PostConstant.UserStatus.REQUEST_STATUS_ON, mStatusHandler);
				}
			}
		});

		statusOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
				if(mCurrentUserStatus != UserInfo.UserInfoConstant.status_off) {
					DidiApis.doPostUserStatus(PostConstant.UserStatus.REQUEST_STATUS_OFF, mStatusHandler);
				}
			}
		});

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean handled = false;

				if(keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
					handled = true;
				}

				return handled;
			}
		});


		pop.showAsDropDown(mSettingStatusText);
	}

	/**
	 * Redraws the text and picture for status_on or status_off and plays the status animation; any
	 * other value leaves the views as they are and skips the animation.
	 */
	public void updateStatus() {
		switch (mCurrentUserStatus) {
			case UserInfo.UserInfoConstant.status_on:
				mSettingStatusText.setText(R.string.settings_status_on);
				mSettingStatusPicture.setImageResource(R.drawable.ic_status_on);
				doAnim();
				break;
			case UserInfo.UserInfoConstant.status_off:
				mSettingStatusText.setText(R.string.settings_status_off);
				mSettingStatusPicture.setImageResource(R.drawable.ic_status_off);
				doAnim();
				break;
			default:
				break;
		}
	}
	
	public void doAnim(){
		// Loading the animation needs a context, so it is skipped once the fragment has no
		// activity; mStatusHandler can call updateStatus after a server reply arrives late.
		if(getActivity() != null ) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.status_anim);
			mSettingStatusText.startAnimation(anim);
		}
	}
	
	/**
	 * Handles every status request posted from this fragment. onSuccess flips the current value
	 * instead of reading one from the reply, which works because each caller here posts only the
	 * state opposite to mCurrentUserStatus; for example status_on becomes status_off, is redrawn,
	 * then saved through DataHelper.
	 */
	ResponseHandler.RequestListener mStatusHandler = new ResponseHandler.RequestListener() {
		@Override
		public void onSuccess() {
			if(mCurrentUserStatus == UserInfo.UserInfoConstant.status_on)
				mCurrentUserStatus = UserInfo.UserInfoConstant.status_off;
			else
				mCurrentUserStatus = UserInfo.UserInfoConstant.status_on;
			
			updateStatus();
			DataHelper.updateUserStatus(mCurrentUserStatus);
		}

		@Override
		public void onFailure(String msg) {
			// Shows the server's failure message and leaves the local status unchanged; a
			// fragment that has left its activity shows nothing.
			if(getActivity() != null)
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	};
	
	
	
	/**
	 * The host calls this before the view can be tapped; the listener is kept until replaced.
	 */
	public void setmSettingItemCLick(SettingItemCLick mSettingItemCLick) {
		this.mSettingItemCLick = mSettingItemCLick;
	}

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.settings_notice:
			mSettingItemCLick.onSettingItemClick(R.id.settings_notice);
			break;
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
		case R.id.settings_update_container:
			mSettingItemCLick.onSettingItemClick(R.id.settings_update_container);
			break;
		case R.id.settings_user_man:
			mSettingItemCLick.onSettingItemClick(R.id.settings_user_man);
			break;
		}
	}
	
	/**
	 * Implemented by the host to act on a tapped settings row; the argument is an R.id value from
	 * the settings layout.
	 */
	public interface SettingItemCLick {
		public void onSettingItemClick(int id);
	}

}
