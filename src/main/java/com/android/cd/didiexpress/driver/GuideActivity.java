/*
 * Shows the layouts in PAGES in a ViewPager whose adapter inflates each page when the pager asks
 * for it and removes it when the pager lets it go. Any page whose layout holds a view with id
 * iv_start gets a click handler that runs onStartClick. mUserMan, read once in onCreate, decides
 * whether that click records the first run as done and launches MainActivity or only closes the
 * guide.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.cd.didiexpress.driver.apis.SharedPreferenceConstant;
import com.umeng.analytics.MobclickAgent;

/**
 * The guide pages, swiped one by one. On the first run the last page's button marks the guide
 * as seen and opens the main screen; opened as the user manual (boolean extra "user_man") it only
 * closes.
 */
public class GuideActivity extends Activity {

	/**
	 * The array order is the swipe order; getCount and instantiateItem both index into it, so
	 * adding a layout here adds a page.
	 */
	private static final int[] PAGES = { R.layout.what_new_one, R.layout.what_new_two,
			R.layout.what_new_three, R.layout.what_new_four };

	/**
	 * False unless the launching intent sets the extra, so a plain start is treated as the
	 * first-run guide.
	 */
	private boolean mUserMan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		mUserMan = getIntent().getBooleanExtra("user_man", false);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new GuidePagerAdapter());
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

	private void onStartClick() {
		if (!mUserMan) {
			// commit writes the flag synchronously, so it is stored before MainActivity starts.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean(SharedPreferenceConstant.FIRST_RUN, false).commit();
			startActivity(new Intent(this, MainActivity.class));
		}
		// Runs in both cases, so the guide never stays on the back stack after the button.
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so comparing by
			// identity matches each view to its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideActivity.this).inflate(PAGES[position],
					container, false);
			// Pages without iv_start get null here and stay without a button.
			View start = page.findViewById(R.id.iv_start);
			if (start != null) {
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onStartClick();
					}
				});
			}
			// The pager expects the page to be added to the container here; destroyItem removes
			// the same view again.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
