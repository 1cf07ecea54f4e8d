/*
 * Lists the driver's cash-back orders, read from the local database, in a fragment, with fresh and
 * returned money totals from a stored Glory record. A receiver for the push action reloads the
 * list and refetches Glory when an order finishes. The fragment's cash button requests a
 * return-money code and shows it in a bottom popup together with the current fresh-money total.
 * Tapping a list item swaps in an order detail fragment on the back stack.
 */
package com.android.cd.didiexpress.driver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.PushConstant;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.apis.ResponseHandler.RequestListenerWithObject;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.PopNotifiTools;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.fragments.CashOrdersListFragment;
import com.android.cd.didiexpress.driver.fragments.CashOrdersListFragment.OnFragmentInteractionListener;
import com.android.cd.didiexpress.driver.fragments.OrderDetailFragment;
import com.android.cd.didiexpress.driver.objects.Glory;
import com.android.cd.didiexpress.driver.objects.ReturnMoneyCode;
import com.android.cd.didiexpress.driver.objects.ReturnObject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CashListActivity extends FragmentActivity implements
        OnFragmentInteractionListener {

    private FragmentTransaction mTransaction;
    private CashOrdersListFragment mOrdersListFragment;
    private View mRootView;
    private TextView mTitle;
    private TextView mFistSummary;
    private TextView mSecondSummary;
    private TextView mFistTitle;
    private TextView mSecondTitle;
    /**
     * Holds the fresh-money figure as text. It stays "0" until a Glory with a non-negative fresh
     * amount is read, and it is the amount passed to the cash-code popup.
     */
    private String totalCash = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);

        mRootView = findViewById(R.id.root_view);
        mFistSummary = (TextView) findViewById(R.id.first_summary);
        mSecondSummary = (TextView) findViewById(R.id.second_summary);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        doRigestBroadcast();
        // The transaction is begun now but committed only after the fragment has its listener and
        // data.
        mTransaction = getSupportFragmentManager().beginTransaction();
        mOrdersListFragment = new CashOrdersListFragment();
        mOrdersListFragment.setCashListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no orders, only a toast is shown and no code request is made. mlistData is
                // set further down in onCreate, before any click can arrive.
                if (mlistData == null || mlistData.size() == 0) {
                    Toast.makeText(CashListActivity.this,
                            R.string.cash_order_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both callbacks of cashCodeLis dismiss this dialog.
                mProgress = DialogFactory.createLoadingDialog(CashListActivity.this);
                mProgress.show();
                DidiApis.doGetReturnMoneyCode(cashCodeLis);
            }
        });
        mlistData = DataHelper.getReturnObjects();
        mOrdersListFragment.setData(mlistData);
        Glory glory = DataHelper.getGlory();
        if (glory != null) {
            // A negative amount acts as "not available" and leaves the layout's text. For example,
            // fresh money 0 shows "0" and becomes totalCash, while -1 changes neither.
            if (glory.getFresh_money() > -1) {
                mFistSummary.setText(String.valueOf(glory.getFresh_money()));
                totalCash = String.valueOf(glory.getFresh_money());
            }
            if (glory.getReturned_money() > -1) {
                mSecondSummary.setText(String.valueOf(glory.getReturned_money()));
            }
        }

        // add rather than replace, because the container is empty on first creation.
        mTransaction.add(R.id.fragment_container, mOrdersListFragment);
        mTransaction.commit();

    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onListItemClick(int id) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setData(String.valueOf(id));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Putting the detail on the back stack lets Back pop it and bring the list back.
        ft.addToBackStack("tag");
        ft.replace(R.id.fragment_container, fragment);
        // Allowing state loss avoids the IllegalStateException thrown for commits after
        // onSaveInstanceState, but such a transaction may be dropped if state is restored.
        ft.commitAllowingStateLoss();

    }

    private PushReciever mPushReciever = new PushReciever();
    private List<ReturnObject> mlistData;

    @Override
    protected void onDestroy() {
        unregisterReceiver(mPushReciever);
        super.onDestroy();
    }

    private void doRigestBroadcast() {
        // Only broadcasts with exactly this action string reach the receiver.
        IntentFilter filter = new IntentFilter("com.android.cd.didi.push.actions");
        registerReceiver(mPushReciever, filter);
    }

    class PushReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches no case, so the broadcast is ignored.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                // order finished (its cash-back was fetched): reload the return list and refresh totals
                case PushConstant.PUSH_TYPE_FINISH_ORDER:
                    mlistData.clear();
                    // The list is replaced by a fresh database read rather than edited in place.
                    mlistData = DataHelper.getReturnObjects();
                    if (mlistData == null || mOrdersListFragment == null)
                        return;
                    // The totals refresh asynchronously through mGloryListener, while the list
                    // updates at once.
                    DidiApis.doGetGlory(mGloryListener);
                    mOrdersListFragment.updateData(mlistData);
                    break;
            }
        }

    }

    /**
     * Applies the same non-negative checks as onCreate, keeping the summaries and totalCash in
     * step with the server.
     */
    RequestListenerWithObject<Glory> mGloryListener = new RequestListenerWithObject<Glory>() {

        @Override
        public void onSuccess(Glory glory) {
            if (glory != null) {
                if (glory.getFresh_money() > -1) {
                    mFistSummary.setText(String.valueOf(glory.getFresh_money()));
                    totalCash = String.valueOf(glory.getFresh_money());
                }
                if (glory.getReturned_money() > -1) {
                    mSecondSummary.setText(String
                            .valueOf(glory.getReturned_money()));
                }
            }

        }

        @Override
        public void onFailure(String msg) {
            Toast.makeText(CashListActivity.this, msg, Toast.LENGTH_LONG).show();
        }

    };
    private Dialog mProgress;
    ResponseHandler.RequestListenerWithObject<ReturnMoneyCode> cashCodeLis = new RequestListenerWithObject<ReturnMoneyCode>() {

        @Override
        public void onFailure(String msg) {
            mProgress.dismiss();
            Toast.makeText(CashListActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ReturnMoneyCode t) {
            mProgress.dismiss();
            if (t != null) {
                // The popup shows the returned code and totalCash as last set by onCreate or
                // mGloryListener. A null code object shows nothing, and the loading dialog is
                // still dismissed.
                PopupWindow pop = PopNotifiTools.createCashCodePop(CashListActivity.this, t.getCode(), totalCash);
                pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
            }
        }
    };

}
