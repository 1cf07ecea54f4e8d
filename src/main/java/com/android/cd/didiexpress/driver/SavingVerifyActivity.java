/*
 * Shows a waiting-for-verification screen whose single action button depends on
 * DidiApplication.isDongFengTruck(). When that is false, the button is relabelled and asks for
 * confirmation in a GeneralDialog before cancelling the rescue. Otherwise it dials the service
 * number from string resources. cancleOrder shows a loading dialog around
 * DidiApis.doGetCancleRescue. Success toasts and closes the screen; failure toasts the server
 * message and stays.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler.RequestListener;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 正在验证
 */
public class SavingVerifyActivity extends Activity {

	private Button mCallBtn;
	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_saving_verify);

		mCallBtn = (Button) findViewById(R.id.saving_verify_contact_btn);
		mBackBtn = (Button) findViewById(R.id.btn_back);

		if (!DidiApplication.isDongFengTruck()) {
			mCallBtn.setText("取消救援");
			mCallBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Left button confirms and right button only dismisses; the dialog is
					// dismissed before the cancel request starts so only the loading dialog
					// remains.
					final GeneralDialog dialog = DialogFactory.createGeneralDialog(SavingVerifyActivity.this, "是否取消救援？");
					dialog.setLeftBtn("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							cancleOrder();
						}
					});
					dialog.setRightBtn("返回", new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		} else {
			mCallBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent callintent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ getString(R.string.sevice_number)));
					startActivity(callintent);
				}
			});
		}

		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * Sends the rescue cancellation with no arguments, so the request itself decides which rescue
	 * is meant. The loading dialog is dismissed in both callbacks.
	 */
	private void cancleOrder(){
		final Dialog dialog = DialogFactory.createLoadingDialog(this);
		dialog.show();
		DidiApis.doGetCancleRescue(new RequestListener() {
			
			@Override
			public void onSuccess() {
				Toast.makeText(SavingVerifyActivity.this, "取消订单成功", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				// Leaves the screen only when the cancellation succeeded.
				finish();
			}
			
			@Override
			public void onFailure(String msg) {
				Toast.makeText(SavingVerifyActivity.this, msg, Toast.LENGTH_LONG).show();
				dialog.dismiss();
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
