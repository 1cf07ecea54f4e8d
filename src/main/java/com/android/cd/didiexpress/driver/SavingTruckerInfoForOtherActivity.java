/*
 * Shows the rescuing driver's name, station and rating from default shared preferences, with
 * buttons to call them or open SettingMapEventsActivity. Finishing is a two-step flow. The finish
 * button swaps the info panel for a rating panel and rebinds the back button. Its next tap then
 * sends the chosen rating and the stored rescue_id to DidiApis.doGetFinishRescue. Success closes
 * the screen; failure shows the server message and stays, so the user can retry. A label under the
 * rating bar is updated live through Utils.getFeedbackString.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler.RequestListener;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 车主信息
 */
public class SavingTruckerInfoForOtherActivity extends Activity {

	private TextView mTruckerNameView;
	private TextView mTruckerDeptView;
	private RatingBar mTruckerRatingView;
	private ImageView mCallBtn;
	private ImageView mNavBtn;
	private Button mBackBtn;
	private Button mFinishBtn;
	private View mInfoContainer;
	private View mRatingContainer;
	private RatingBar mFinishRatingView;
	private TextView mRatingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_saving_truckerinfo_for_other);

		mTruckerNameView = (TextView) findViewById(R.id.saving_trucker_name);
		mTruckerDeptView = (TextView) findViewById(R.id.saving_trucker_station);
		mTruckerRatingView = (RatingBar) findViewById(R.id.saving_trucker_ratingBar);
		mFinishBtn= (Button) findViewById(R.id.btn_finished);
		mInfoContainer =findViewById(R.id.turcker_infoContainer);
		mRatingContainer =findViewById(R.id.rating_Container);
		mFinishRatingView=(RatingBar)findViewById(R.id.order_detail_finish_ratingBar);
		mRatingText=(TextView)findViewById(R.id.text_rating);
		// Fires on every change, including drags by the user, so the text always matches the bar's
		// current value.
		mFinishRatingView
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						mRatingText.setText(Utils.getFeedbackString(rating));
					}
				});
		mFinishBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hides driver details and reveals the rating panel; from here the back button no
				// longer simply leaves.
				mInfoContainer.setVisibility(View.GONE);
				mRatingContainer.setVisibility(View.VISIBLE);
				// mBackBtn is assigned later in onCreate, but this listener can only run after
				// onCreate returns, so the field is set by then.
				mBackBtn.setText("完成");
				// The back button now submits the rating and finishes the rescue
				mBackBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						final Dialog dialog = DialogFactory
								.createLoadingDialog(SavingTruckerInfoForOtherActivity.this);
						// Defaults to -1 when no rescue id was stored; that value is passed to the
						// server unchanged.
						int order_id = PreferenceManager
								.getDefaultSharedPreferences(
										SavingTruckerInfoForOtherActivity.this).getInt(
										"rescue_id", -1);
						dialog.show();
						// The cast drops the fraction, so a rating of 3.5 is sent as 3.
						DidiApis.doGetFinishRescue(order_id, (int) mFinishRatingView.getRating(),
								new RequestListener() {
							
									@Override
									public void onSuccess() {
										dialog.dismiss();
										// The activity closes only after the server accepts the
										// finish.
										finish();
									}
									
									@Override
									public void onFailure(String msg) {
										dialog.dismiss();
										// The rating panel stays visible and the back button keeps
										// its submit role, so tapping it again retries.
										Toast.makeText(SavingTruckerInfoForOtherActivity.this, msg, Toast.LENGTH_LONG).show();
									}

						});
					}
				});
			}
		});
		mCallBtn = (ImageView) findViewById(R.id.saving_trucker_call_btn);
		mCallBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone=PreferenceManager.getDefaultSharedPreferences(SavingTruckerInfoForOtherActivity.this).getString("SERVICE_sim", "");
				Intent callintent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				startActivity(callintent);
			}
		});
		mNavBtn = (ImageView) findViewById(R.id.saving_trucker_nav_btn);
		
		mBackBtn=(Button)findViewById(R.id.btn_back);
		// The initial back action just closes the screen; it is swapped for the submit action once
		// finish is pressed.
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		mNavBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), SettingMapEventsActivity.class);
				startActivity(intent);
			}
		});

		updateInfo();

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
	
	

	/**
	 * Fills the rating bar, name and station label from preferences. A missing rating shows 0
	 * stars; a missing station leaves only the label prefix.
	 */
	private void updateInfo() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(SavingTruckerInfoForOtherActivity.this);
		mTruckerRatingView.setRating(sp.getFloat("SERVICE_rating",
				0f));
		mTruckerNameView
				.setText(sp.getString("SERVICE_name", ""));
		mTruckerDeptView
				.setText("所属站点:"+sp.getString("SERVICE_dept", ""));
	}
}
