/*
 * A password-reset screen that works in two steps. First the user requests a captcha for a phone
 * number. Then the user submits the number, the new password and the captcha. While the captcha
 * request is pending the button is disabled. If it succeeds, a Handler-driven countdown keeps the
 * button disabled until the countdown finishes. On submit, validateInfos copies the three fields
 * into mNumber, mPassword and mCaptcha, and startAuthenticate sends them with a loading dialog. A
 * successful change closes the screen.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.umeng.analytics.MobclickAgent;

public class ForgetPwdActivity extends Activity {
	
	private EditText mCaptchaEditor;
	private EditText mPasswordEditor;
	private EditText mPhoneNumberEditor;
	private Button mCaptchaButton;
	private Button mSubmitButton;
	private TextView mTimerText;
	
	private Dialog mProgressDialog;
	private String mNumber;
	private String mPassword;
	private String mCaptcha;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		mPhoneNumberEditor = (EditText) findViewById(R.id.forget_number);
		mPasswordEditor = (EditText) findViewById(R.id.forget_password);
		mCaptchaEditor = (EditText) findViewById(R.id.forget_captcha);
		mCaptchaButton = (Button) findViewById(R.id.forget_get_captcha);
		mSubmitButton = (Button) findViewById(R.id.forget_submit);
		mTimerText = (TextView) findViewById(R.id.forget_timer);
		mTimerContainer = findViewById(R.id.forget_timer_container);
		mCaptchaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mPhoneNumberEditor.getText().toString())) {
					mPhoneNumberEditor.setError(getString(R.string.forget_number_empty_error));
					mPhoneNumberEditor.requestFocus();
				} else {
					// The button is disabled so repeated taps cannot send several requests.
					// getChaListener either starts the countdown or re-enables the button.
					DidiApis.doGetRequestValidCode(mPhoneNumberEditor.getText().toString(), getChaListener);
					mCaptchaButton.setText(R.string.forget_getting_cha);
					mCaptchaButton.setEnabled(false);
				}
			}
		});
		
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// validateInfos must run first because it stores the values that startAuthenticate
				// sends.
				if (validateInfos()) {
					startAuthenticate();
				}
			}
		});
		
		setActionbar();
		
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
	protected void onDestroy() {
		// The countdown ends with the screen.
		timeHander.removeCallbacks(timerRunnable);
		super.onDestroy();
	}
	
	private void setActionbar() {
		CustomActionBar actionbar = new CustomActionBar(this);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setActionBarTitle(R.string.title_activity_forget);
		actionbar.setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetPwdActivity.this.finish();
			}
		});
		actionbar.show();
	}
	
	/**
	 * Every check runs, so several fields can show errors at once. Focus goes to the last failing
	 * field, checked in the order number, password, captcha.
	 */
	private boolean validateInfos() {
		boolean cancel = false;
		View focusView = null;
		mNumber = mPhoneNumberEditor.getText().toString();
		mPassword = mPasswordEditor.getText().toString();
		mCaptcha = mCaptchaEditor.getText().toString();
		if(TextUtils.isEmpty(mNumber)) {
			mPhoneNumberEditor.setError(getString(R.string.forget_number_empty_error));
			cancel = true;
			focusView = mPhoneNumberEditor;
		}
		
		if(TextUtils.isEmpty(mPassword)) {
			mPasswordEditor.setError(getString(R.string.forget_password_empty_error));
			cancel = true;
			focusView = mPasswordEditor;
		}
		
		// Valid lengths are 8 to 16 inclusive: 7 characters fail and 16 pass. An empty password
		// also fails this check, so the length message replaces the empty-field message.
		if(mPassword.length() < 8 || mPassword.length() > 16) {
			mPasswordEditor.setError(getResources().getString(R.string.forget_new_pwd_toast));
			cancel = true;
			focusView = mPasswordEditor;
		}
		
		if(TextUtils.isEmpty(mCaptcha)) {
			mCaptchaEditor.setError(getString(R.string.forget_captcha_empty_error));
			cancel = true;
			focusView = mCaptchaEditor;
		}
		
		if(cancel) {
			// focusView is non-null here because every check that sets cancel also sets it.
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}
		
	}
	
	private ResponseHandler.RequestListener getChaListener = new ResponseHandler.RequestListener() {
		
		@Override
		public void onSuccess() {
			// The captcha button stays disabled for the whole countdown and is re-enabled only
			// when the runnable finishes.
			mTimerContainer.setVisibility(View.VISIBLE);
			timeHander.post(timerRunnable);
		}
		
		@Override
		public void onFailure(String msg) {
			mCaptchaButton.setEnabled(true);
			mCaptchaButton.setText(R.string.forget_btn_get_capcha);
			Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * The count is shared across countdown runs and is reset to 60 when a run ends.
	 */
	int time = 60;
	private View mTimerContainer;
	Handler timeHander = new Handler();
	// Counts down once per second, then re-enables the captcha button
	Runnable timerRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Trace: the display shows 60, 59, … 0. After 0 is shown, time drops to -1 and the run
			// ends. That is 61 displays spaced by 60 one-second delays.
			mTimerText.setText(String.valueOf(time));
			time--;
			if(time < 0) {
				mCaptchaButton.setEnabled(true);
				time = 60;
				mCaptchaButton.setText(R.string.forget_btn_get_capcha);
				mTimerContainer.setVisibility(View.GONE);
			} else {
				timeHander.postDelayed(timerRunnable, 1000);
			}
		}
	};
	
	private void startAuthenticate() {
		// A new dialog is created for each submit. The listener below dismisses it on both success
		// and failure.
		mProgressDialog = DialogFactory.createLoadingDialog(this);
		mProgressDialog.show();
		DidiApis.doPostChangPassword(mNumber, mPassword, mCaptcha, changePwdListener);
	}
	
	ResponseHandler.RequestListener changePwdListener = new ResponseHandler.RequestListener() {
		
		@Override
		public void onSuccess() {
			mProgressDialog.dismiss();
			Toast.makeText(ForgetPwdActivity.this, R.string.forget_success, Toast.LENGTH_LONG).show();
			
			ForgetPwdActivity.this.finish();
		}
		
		@Override
		public void onFailure(String msg) {
			mProgressDialog.dismiss();
			// On failure the screen stays open so the user can correct the input and submit again.
			Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_LONG).show();
		}
	};

}
