/*
 * Sign-up screen where the user enters a phone number, a password, a verification code and an
 * email that is not checked, then submits them to the server. Requesting a code disables its
 * button. Once the server accepts the request, timerRunnable starts a 60-second countdown that
 * re-enables the button at its end. Submit runs validateInfos, and if it passes, startAuthenticate
 * posts the registration behind a loading dialog and opens AuthenticationActivity on success.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.umeng.analytics.MobclickAgent;

public class RegistrationActivity extends Activity {
	// UI reference
	private EditText mPhoneNumberEditor;
	private EditText mPasswordEditor;
	private EditText mCaptchaEditor;
	private EditText mEmailEditor;
	private Button mCaptchaButton;
	private Button mSubmitButton;
	private TextView mProtocalText;
	private View mTimerContainer;
	private TextView mTimerText;

	private Dialog mProgressDialog;

	private String mNumber;
	private String mPassword;
	private String mCaptcha;
	private String mEmail;
	/**
	 * Result of the code request. Success shows the countdown; failure re-enables the button at
	 * once and shows the server message. The button stays disabled from the click until one of
	 * these paths ends, so only one countdown runs at a time.
	 */
	private ResponseHandler.RequestListener getChaListener = new ResponseHandler.RequestListener() {

		@Override
		public void onSuccess() {
			mTimerContainer.setVisibility(View.VISIBLE);
			timeHander.post(timerRunnable);
		}

		@Override
		public void onFailure(String msg) {
			mCaptchaButton.setEnabled(true);
			mCaptchaButton.setText(R.string.prompt_rigest_get_captcha);
			Toast.makeText(RegistrationActivity.this, msg,
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);

		mPhoneNumberEditor = (EditText) findViewById(R.id.rigest_number);

		mPasswordEditor = (EditText) findViewById(R.id.rigest_password);

		mCaptchaEditor = (EditText) findViewById(R.id.rigest_captcha);

		mCaptchaButton = (Button) findViewById(R.id.rigest_get_captcha);

		mEmailEditor = (EditText) findViewById(R.id.rigest_email);

		mSubmitButton = (Button) findViewById(R.id.rigest_submit);
		
		mProtocalText = (TextView) findViewById(R.id.rigest_protocol);

		mTimerText = (TextView) findViewById(R.id.rigest_timer);

		mTimerContainer = findViewById(R.id.rigest_timer_container);

		mCaptchaButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty number is flagged locally, and no request is sent.
				if (TextUtils.isEmpty(mPhoneNumberEditor.getText().toString())) {
					mPhoneNumberEditor
							.setError(getString(R.string.forget_number_empty_error));
					mPhoneNumberEditor.requestFocus();
				} else {
					DidiApis.doGetRequestValidCode(mPhoneNumberEditor.getText()
							.toString(), getChaListener);
					mCaptchaButton.setText(R.string.rigest_getting_cha);
					mCaptchaButton.setEnabled(false);
				}
			}
		});
		mSubmitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (validateInfos()) {
					startAuthenticate();
				}
			}
		});
		mProtocalText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(RegistrationActivity.this,PotocalActivity.class);
				startActivity(in);
			}
		});
		setActionbar();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The countdown ends with the screen.
		timeHander.removeCallbacks(timerRunnable);
		super.onDestroy();
	}

	private void setActionbar() {
		CustomActionBar cab = new CustomActionBar(this);
		cab.setDisplayHomeAsUpEnabled(true);
		cab.setActionBarTitle(R.string.title_activity_registration);
		cab.setBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegistrationActivity.this.finish();
			}
		});
		cab.show();
	}

	/*
	 * validate the user's infos return true if valid.
	 */
	private boolean validateInfos() {
		// Every check runs, so all errors show at once. Focus goes to the last failing field in
		// the order number, password, captcha. For example, an empty number and an empty captcha
		// mark both fields and focus the captcha. Email is not checked.
		boolean cancel = false;
		View focusView = null;
		mNumber = mPhoneNumberEditor.getText().toString();
		mPassword = mPasswordEditor.getText().toString();
		mCaptcha = mCaptchaEditor.getText().toString();
		mEmail = mEmailEditor.getText().toString();
		if (TextUtils.isEmpty(mNumber)) {
			mPhoneNumberEditor.setError(getString(R.string.rigest_number_empty_error));
			focusView = mPhoneNumberEditor;
			cancel = true;
		}
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordEditor.setError(getString(R.string.rigest_password_empty_error));
			focusView = mPasswordEditor;
			cancel = true;
		}
		// Length must be 8 to 12 inclusive: 7 or 13 characters fail, while 8 and 12 pass. An empty
		// password fails here too, and this message replaces the empty-password one.
		if (mPassword.length()<8 || mPassword.length()>12) {
			mPasswordEditor.setError("请输入8-12位字符作为密码");
			focusView = mPasswordEditor;
			cancel = true;
		}
		if (TextUtils.isEmpty(mCaptcha)) {
			mCaptchaEditor.setError(getString(R.string.rigest_captcha_empty_error));
			focusView = mCaptchaEditor;
			cancel = true;
		}
		if (cancel) {
			focusView.requestFocus();
			return false;
		}

		return true;

	}

	private void startAuthenticate() {
		// A new dialog is created for each submit and dismissed in both outcomes.
		mProgressDialog = DialogFactory.createLoadingDialog(this);
		mProgressDialog.show();
		DidiApis.doPostRegister(mNumber, mPassword, mCaptcha, mEmail,
				new ResponseHandler.RequestListener() {

					@Override
					public void onSuccess() {
						mProgressDialog.dismiss();
						Toast.makeText(RegistrationActivity.this,
								getString(R.string.rigest_successed),
								Toast.LENGTH_LONG).show();
						// After register successed, jump to authentication activity.
						Intent authIntent = new Intent(
								RegistrationActivity.this,
								AuthenticationActivity.class);
						startActivity(authIntent);
						// Finishing here means back from authentication does not return to the
						// sign-up form.
						finish();
					}

					@Override
					public void onFailure(String msg) {
						mProgressDialog.dismiss();
						Toast.makeText(RegistrationActivity.this, msg,
								Toast.LENGTH_LONG).show();

					}
				});
	}

	/**
	 * Seconds left in the code countdown. It is shared with timerRunnable and reset to 60 when the
	 * countdown ends.
	 */
	int time = 60;
	Handler timeHander = new Handler();
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			// Shows the current value, then counts down one per second: 60, 59 and so on. On the
			// call that shows 0, the value drops below zero, so in that same call the button is
			// re-enabled, time returns to 60 and the container is hidden.
			mTimerText.setText(String.valueOf(time));
			time--;
			if (time < 0) {
				mCaptchaButton.setEnabled(true);
				mCaptchaButton.setText(R.string.prompt_rigest_get_captcha);
				time = 60;
				mTimerContainer.setVisibility(View.GONE);
			} else {
				timeHander.postDelayed(timerRunnable, 1000);
			}
		}
	};
}
