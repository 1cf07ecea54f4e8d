/*
 * Builds the screen in onCreate: the layout, a click handler on the call-service button and the
 * custom action bar. onResume and onPause report the page start and end and the session to the
 * Umeng analytics agent.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

/**
 * The frozen-account notice with a button that calls the service number shown on it, as the
 * account-disable popup does.
 */
public class AccountFronzenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_fronzen);
		// Declared final so the anonymous listener can read it; the number dialled is whatever
		// text the button shows at the moment of the tap.
		final Button callService = (Button) findViewById(R.id.pop_call_service);
		callService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's label is the number that is dialled.
				Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ callService.getText().toString()));
				// ACTION_CALL places the call straight away without the dialer's confirm step, and
				// Android requires the CALL_PHONE permission for it.
				startActivity(callintent);
			}
		});
		setActionbar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start is reported before the session resume, and onPause ends the page before
		// pausing, so each page view falls inside the session.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void setActionbar() {
		CustomActionBar actionbar = new CustomActionBar(this);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setActionBarTitle(R.string.title_activity_account_disable);
		actionbar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow only closes this screen.
				finish();
			}
		});
		actionbar.show();
	}
}
