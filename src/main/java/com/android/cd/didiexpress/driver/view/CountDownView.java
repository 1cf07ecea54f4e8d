/*
 * Shows a day/hour/minute countdown as three large digit TextViews, each followed by a unit label,
 * and counts down one minute at a time by posting itself back to the view's message queue.
 * setViews must run before setTimes or run, because the constructors add no children and only
 * setViews creates the six TextViews. setTimes loads and shows the three counts; each run
 * subtracts a minute, refreshes the text and reposts until all three are zero. setRun(false)
 * removes any pending post.
 */
package com.android.cd.didiexpress.driver.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class CountDownView extends LinearLayout implements Runnable {

	private TextView mTextDay, mTextHour, mTextMin;
	private long mday, mhour, mmin;
	private Context mContext;
	/**
	 * times holds the caller's array as given: index 0 is days, 1 is hours and 2 is minutes.
	 */
	private long[] times;
	private boolean run = false;

	public CountDownView(Context context) {
		super(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViews(Context context) {
		mContext = context;
		mTextDay = new TextView(mContext);
		mTextHour = new TextView(mContext);
		mTextMin = new TextView(mContext);
		mTextDay.setTextSize(70);
		mTextHour.setTextSize(70);
		mTextMin.setTextSize(70);
		mTextDay.setTextColor(mContext.getResources().getColor(
				android.R.color.white));
		mTextHour.setTextColor(mContext.getResources().getColor(
				android.R.color.white));
		mTextMin.setTextColor(mContext.getResources().getColor(
				android.R.color.white));
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/DS-DIGI.TTF");
		mTextDay.setTypeface(tf);
		mTextHour.setTypeface(tf);
		mTextMin.setTypeface(tf);

		TextView day = new TextView(mContext);
		TextView hour = new TextView(mContext);
		TextView min = new TextView(mContext);

		day.setTextColor(mContext.getResources().getColor(
				android.R.color.white));
		hour.setTextColor(mContext.getResources().getColor(
				android.R.color.white));
		min.setTextColor(mContext.getResources().getColor(
				android.R.color.white));
		day.setPadding(0, 0, 24, 0);
		hour.setPadding(0, 0, 24, 0);
		mTextDay.setText("0");
		mTextHour.setText("0");
		mTextMin.setText("0");
		day.setText("天");
		hour.setText("时");
		min.setText("分");

		// Children are added as value and unit pairs, so they appear in the order days, hours,
		// minutes.
		addView(mTextDay);
		addView(day);
		addView(mTextHour);
		addView(hour);
		addView(mTextMin);
		addView(min);

	}

	public long[] getTimes() {
		return times;
	}

	/**
	 * The array needs at least three elements and setViews must already have run; this only sets
	 * and shows the values and does not start or stop the countdown.
	 */
	public void setTimes(long[] times) {
		this.times = times;

		mday = times[0];
		mhour = times[1];
		mmin = times[2];
		inflateTime();
	}

	private void inflateTime() {
		mTextDay.setText(String.valueOf(mday));
		mTextHour.setText(String.valueOf(mhour));
		mTextMin.setText(String.valueOf(mmin));
	}

	/**
	 * Minutes borrow from hours and hours borrow from days: 1 day 0 h 0 min becomes 0 days 23 h 59
	 * min, and at 0 h 0 min with no days the minutes stay clamped at 0.
	 */
	private void countDownTime() {
		mmin--;
		if (mmin < 0) {
			// 判断当前小时数和天数是否满足条件
			if (mhour > 0 || mday > 0) {
				mmin = 59;
				mhour--;
				if (mhour < 0) {
					// 判断当前天数是否满足条件
					if (mday > 0) {
						mhour = 23;
						mday--;
						if (mday < 0) {
							mday = 0;
						}
					} else {
						mhour = 0;
					}
				}
			} else {
				mmin = 0;
			}
		}
	}

	public boolean isRun() {
		return run;
	}

	/**
	 * Passing false removes any pending callback; passing true only stores the flag and starts
	 * nothing, since counting begins only when run is posted or called.
	 */
	public void setRun(boolean run) {
		this.run = run;
		if (!run)
			removeCallbacks(this);
	}

	@Override
	public void run() {
		run = true;
		// Each call takes off exactly one minute and then shows the new values, and a repeat is
		// scheduled one minute later only while any unit is non-zero.
		countDownTime();
		inflateTime();
		// The countdown stops at 0:0:0.
		if (mday == 0 && mhour == 0 && mmin == 0)
			run = false;
		else
			postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
	}
}
