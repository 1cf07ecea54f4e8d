/*
 * Loads the notices once in onCreate from DataHelper into mNotices, which both the list adapter
 * and the item-click handler index by position. The list and the detail frame take turns being
 * visible: an item click fills the detail views and hides the list, and onBackPressed, also run by
 * the action-bar back arrow, reverses that before it lets the activity close. Notices stored while
 * the screen is open only appear once it is created again.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.BroadCastInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The stored notices (table broadcast) as a list of title and date; a tap shows the notice's text
 * in place of the list, and back returns to the list.
 */
public class NoticeActivity extends Activity {

	/**
	 * Read in onCreate before setAdapter, because the adapter's getCount takes its size.
	 */
	private List<BroadCastInfo> mNotices;
	private ListView mList;
	/**
	 * Holds mDetailTitle and mDetailText; its visibility is what tells onBackPressed which view is
	 * showing.
	 */
	private View mDetail;
	private TextView mDetailTitle;
	private TextView mDetailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		mList = (ListView) findViewById(R.id.notice_list);
		mDetail = findViewById(R.id.notice_frame_container);
		mDetailTitle = (TextView) findViewById(R.id.notice_title);
		mDetailText = (TextView) findViewById(R.id.notice_text);
		mNotices = DataHelper.getBroadCastInfo();
		mList.setAdapter(new NoticeAdapter());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes mNotices directly because the adapter maps each
				// position to the same index and the list has no headers.
				BroadCastInfo info = mNotices.get(position);
				mDetailTitle.setText(info.getTitle());
				mDetailText.setText(info.getContent());
				mList.setVisibility(View.GONE);
				mDetail.setVisibility(View.VISIBLE);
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
	public void onBackPressed() {
		// From the detail, back returns to the list; only when the list is showing does the
		// default back close the activity.
		if (mDetail.getVisibility() == View.VISIBLE) {
			mDetail.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	private void setActionbar() {
		CustomActionBar cab = new CustomActionBar(this);
		cab.setDisplayHomeAsUpEnabled(true);
		cab.setActionBarTitle("公告");
		cab.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through onBackPressed rather than finish, so the arrow also steps from a
				// notice back to the list first.
				onBackPressed();
			}
		});
		cab.show();
	}

	private class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNotices.size();
		}

		@Override
		public Object getItem(int position) {
			return mNotices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only missing rows are inflated; both text views are set
			// on every call, so a recycled row never keeps another notice's text.
			if (convertView == null) {
				convertView = LayoutInflater.from(NoticeActivity.this).inflate(
						R.layout.notice_list_item, parent, false);
			}
			BroadCastInfo info = mNotices.get(position);
			((TextView) convertView.findViewById(R.id.notice_list_title)).setText(info.getTitle());
			((TextView) convertView.findViewById(R.id.notice_list_date)).setText(info.getTime());
			return convertView;
		}
	}
}
