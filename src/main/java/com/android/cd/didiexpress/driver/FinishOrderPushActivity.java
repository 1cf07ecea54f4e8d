/*
 * Shows a one-screen summary of a finished order whose id arrives as the intent extra "order_id".
 * It looks up the order and its return-money record in the local database, computes the net
 * amount, and fills four text views. The OK button closes the screen. onResume and onPause report
 * page timing to MobclickAgent.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Order;
import com.android.cd.didiexpress.driver.objects.ReturnMoney;
import com.umeng.analytics.MobclickAgent;

public class FinishOrderPushActivity extends Activity {
	
	private String mId;
	private View mRootView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_finished_success);
        final TextView cost = (TextView) findViewById(R.id.finished_success_cost);
        final TextView distance = (TextView) findViewById(R.id.finished_success_distance);
        Button okButton = (Button) findViewById(R.id.finished_success_OK);
        final TextView finishedMoney = (TextView) findViewById(R.id.finished_success_price);
        final TextView finishedReturn = (TextView) findViewById(R.id.finished_success_return);
        // This id is the key for both database lookups below.
        mId = this.getIntent().getStringExtra("order_id");
        Order order = DataHelper.getOrder("order_id=?", 
        		new String[]{mId});
       
        ReturnMoney retrunMoney = DataHelper.getReturnMoney("order_id=?", 
        		new String[]{mId});
       
        // Zero defaults mean a missing order or missing return record still shows "0" in every
        // field instead of leaving them blank.
        int price = 0;
        int returnmoney = 0;
        float orderDistance = 0f;
        if(order !=null) {
        	price = order.getPrice();
        	orderDistance = order.getDistance();
        }
        
        if(retrunMoney != null) {
        	returnmoney = retrunMoney.getMoney();
        }
        
        // The net amount is the price minus the return. For example, a price of 50 with a return
        // of 8 shows 42. With no return record the net equals the price.
        int totalmoney = price - returnmoney;
        
        cost.setText(String.valueOf(price));
        // The float prints in Java's default form, so a distance of 3.5 appears as "3.5".
        distance.setText(String.valueOf(orderDistance));
        
        finishedMoney.setText(String.valueOf(totalmoney));
        finishedReturn.setText(String.valueOf(returnmoney));
        
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FinishOrderPushActivity.this.finish();
			}
		});
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with onPageEnd in onPause. Both use the simple class name, so the
		// two calls match.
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
	protected void onDestroy() {
		super.onDestroy();
	}
}
