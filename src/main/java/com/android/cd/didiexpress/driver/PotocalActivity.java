/*
 * Fills the title with the app name followed by the agreement title and the body with the
 * agreement text, all from string resources, then sets up the action bar, whose back arrow
 * finishes the screen; onResume and onPause report to Umeng analytics.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * The user agreement, opened from registration.
 */
public class PotocalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocal);
		TextView title = (TextView) findViewById(R.id.protocal_title);
		TextView content = (TextView) findViewById(R.id.protocal_context);
		// The two strings are joined with no separator between them.
		title.setText(getString(R.string.app_name) + getString(R.string.rigest_protocal_title));
		content.setText(R.string.rigest_protocal);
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

	private void setActionbar() {
		CustomActionBar cab = new CustomActionBar(this);
		cab.setDisplayHomeAsUpEnabled(true);
		// The action bar shows the agreement title alone, without the app name in front.
		cab.setActionBarTitle(R.string.rigest_protocal_title);
		cab.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cab.show();
	}
}
