/*
 * Lists the orders whose actions are paid or canceled, read from the local database into a list
 * fragment. The header shows total income and order count, first from the cached Glory record and
 * then from a server refresh through doGetGlory. Income above 10000 is shown in units of ten
 * thousand (万); otherwise it is shown in 元. Tapping a list item swaps the list for an order-detail
 * fragment that is kept on the back stack.
 */
package com.android.cd.didiexpress.driver;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.TestOrders;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.fragments.FinishedOrdersListFragment;
import com.android.cd.didiexpress.driver.fragments.OrderDetailFragment;
import com.android.cd.didiexpress.driver.objects.Glory;
import com.android.cd.didiexpress.driver.objects.Order;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FinishedOrderActivity extends FragmentActivity implements
	FinishedOrdersListFragment.OnFragmentInteractionListener{
	
	private FinishedOrdersListFragment mOrdersListFragment;
	private OrderDetailFragment mOrderDetailFragment;
	private FragmentTransaction mTransaction;
	private TextView mTitle;
	private TextView mFistTitle;
	private TextView mFistSummary;
	private TextView mSecondSummary;
	private TextView mSecondTitle;
	private Dialog mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_finished);
		mTitle = (TextView)findViewById(R.id.custom_bar_title);
		mFistTitle = (TextView)findViewById(R.id.first_title);
		mFistSummary = (TextView)findViewById(R.id.first_summary);
		mSecondTitle = (TextView)findViewById(R.id.second_title);
		mSecondSummary = (TextView)findViewById(R.id.second_summary);
		// These defaults show "0" in 元 until cached or server data replaces them.
		mFistTitle.setText(getString(R.string.finished_title_total_income, "元"));
		mFistSummary.setText("0");
		mSecondSummary.setText("0");
		mProgress = DialogFactory.createLoadingDialog(this);
		mTransaction = getSupportFragmentManager().beginTransaction();
		mOrdersListFragment = new FinishedOrdersListFragment();
		// The two placeholders bind to the paid and canceled action constants, in that order.
		List<Order> list = DataHelper.getOrders("actions in (?,?) ", 
				new String[]{String.valueOf(Order.OrderConstant.actions_paided), 
					String.valueOf(Order.OrderConstant.actions_canceld)}, true);
		mOrdersListFragment.setData(list);
		mTransaction.add(R.id.fragment_container, mOrdersListFragment);
		mTransaction.commit();
		Glory glory = DataHelper.getGlory();
		if(glory != null) {
			// A money value of -1 or lower leaves the "0" default in place.
			if(glory.getMoney() > -1) {
				// Amounts above 10000 are shown in units of ten thousand
				if(glory.getMoney() > 10000) {
					// For example, 123456 becomes 12.346 with the 万 unit. Exactly 10000 fails the
					// greater-than test, so it is shown as "10000" 元.
					float totalm = glory.getMoney() / 10000.0f;
					mFistSummary.setText(String.format("%.3f", totalm));
					mFistTitle.setText(getString(R.string.finished_title_total_income,"万"));
				} else {
					mFistSummary.setText(String.valueOf(glory.getMoney()));
					mFistTitle.setText(getString(R.string.finished_title_total_income, "元"));
				}
			}
		
				// The count is checked apart from the money, so a valid count still shows even
				// when money is -1.
				if(glory.getCount() > -1) {
					mSecondSummary.setText(String.valueOf(glory.getCount()));
				}
			
		}
		// The server reply goes to mGloryListener, which overwrites the cached figures shown
		// above.
		DidiApis.doGetGlory(mGloryListener);
		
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
	public void onListItemClick(Order data) {
		OrderDetailFragment fragment = new OrderDetailFragment();
		// In debug mode the fragment gets the whole Order object. Otherwise it gets only the order
		// id as a string.
		if(TestOrders.isDebug()) {
			fragment.setData(data);
		} else {
			fragment.setData(String.valueOf(data.getOrder_id()));
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Adding to the back stack makes Back return to the list instead of leaving the activity.
		ft.addToBackStack("tag");
		ft.replace(R.id.fragment_container, fragment);
		// This commits even after the activity's state has been saved. The cost is that the change
		// can be lost if that state is later restored.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Uses the same formatting as onCreate, except that here the count is updated only when money
	 * is above -1.
	 */
	ResponseHandler.RequestListenerWithObject<Glory> mGloryListener = new ResponseHandler.RequestListenerWithObject<Glory>() {

		@Override
		public void onSuccess(Glory glory) {
			if(glory != null) {
				if(glory.getMoney() > -1) {
					if(glory.getMoney() > 10000) {
						float totalm = glory.getMoney() / 10000.0f;
						mFistSummary.setText(String.format("%.3f", totalm));
						mFistTitle.setText(getString(R.string.finished_title_total_income,"万"));
						mSecondSummary.setText(String.valueOf(glory.getCount()));
					} else {
						mFistSummary.setText(String.valueOf(glory.getMoney()));
						mFistTitle.setText(getString(R.string.finished_title_total_income, "元"));
						mSecondSummary.setText(String.valueOf(glory.getCount()));
					}
				}
				
			}
		}

		@Override
		public void onFailure(String msg) {
			// On failure the cached or default figures stay on screen and the message is shown as
			// a toast.
			Toast.makeText(FinishedOrderActivity.this, msg, Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
