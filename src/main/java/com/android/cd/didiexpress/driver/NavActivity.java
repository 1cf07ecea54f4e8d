package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.objects.Order;
import com.umeng.analytics.MobclickAgent;

/**
 * Where the trip of the order in extra "order" goes: the source and target address. The
 * navigation button hands the trip's current target to a navigation app with a geo: intent;
 * cancel closes.
 */
public class NavActivity extends Activity implements View.OnClickListener {

	private Order mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nav);
		// Without the extra there is nothing to show, and the screen closes at once.
		mOrder = (Order) getIntent().getSerializableExtra("order");
		if (mOrder == null) {
			// The return stops the views and listeners from being set up, since they read mOrder.
			finish();
			return;
		}
		((TextView) findViewById(R.id.order_detail_source_addr)).setText(mOrder.getS_address());
		((TextView) findViewById(R.id.order_detail_target_addr)).setText(mOrder.getR_address());
		findViewById(R.id.gotonav).setOnClickListener(this);
		findViewById(R.id.nav_cancel).setOnClickListener(this);
		CustomActionBar cab = new CustomActionBar(this);
		cab.setActionBarTitle(R.string.title_activity_nav);
		cab.show();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gotonav:
			// geo:lat,lng?q=lat,lng(label) puts the target as a marker the navigation app can
			// route to: the sender on the way to pickup (actions_ready), else the receiver.
			boolean toSender = mOrder.getActions() == Order.OrderConstant.actions_ready;
			// The getter values are joined as their string forms, so lat 30.66 and lng 104.07 give
			// "30.66,104.07".
			String point = toSender ? mOrder.getS_lat() + "," + mOrder.getS_lng()
					: mOrder.getR_lat() + "," + mOrder.getR_lng();
			// The label is encoded so that spaces and non-ASCII letters in the address survive in
			// the URI. The point itself is left as it is.
			Uri uri = Uri.parse("geo:" + point + "?q=" + point + "("
					+ Uri.encode(toSender ? mOrder.getS_address() : mOrder.getR_address()) + ")");
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				// No app on the device handles geo:, and the screen stays open.
				Toast.makeText(this, "未找到导航应用", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.nav_cancel:
			finish();
			break;
		}
	}
}
