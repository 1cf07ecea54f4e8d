/*
 * Shows a fixed reminder text in a window without a title bar; the button only finishes the
 * activity, and onResume and onPause report the page and session to Umeng analytics.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * The departure reminder (push or alarm of type 6): a text and a button that closes it.
 */
public class AlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_activity);
		TextView text = (TextView) findViewById(R.id.alert_text);
		// The text is set here, not taken from the launching intent.
		text.setText("您有订单半小时后发车，请按时出发去取货。");
		findViewById(R.id.alert_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
}
