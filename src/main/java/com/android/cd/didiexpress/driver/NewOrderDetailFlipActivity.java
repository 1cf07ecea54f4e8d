/*
 * Shows every locally stored order whose actions column is 1 as pages of a flip view, starting at
 * the page given by the "postion" extra, and keeps a "current/total" indicator in step as the
 * driver flips. On the first visit it also shows a one-time wizard popup, polling until the root
 * view has a size. It listens for the "com.didi.cd.action.NewOrderGrapped" broadcast, which
 * NewOrderPushActivity sends after both a successful and a failed grab, and closes itself when it
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.adapters.NewOrderDetailFlipAdapter;
import com.android.cd.didiexpress.driver.common.PopNotifiTools;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Order;
import com.aphidmobile.flip.FlipViewController;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NewOrderDetailFlipActivity extends Activity {

    /**
     * Shows "position/total" through the new_order_detail_indicate string, updated on each flip
     * and once in onCreate.
     */
    private TextView mNewOrderIndicate;
    private FlipViewController mNewOrderDetailPager;
    private NewOrderDetailFlipAdapter mNewOrderDetailPageAdapter;
    private int mId;
    private View mRootView;
    /**
     * Runs the wizard polling runnable on the main thread; onDestroy clears its queue.
     */
    private Handler mHandler = new Handler();
    /**
     * Loaded once in onCreate; its size is the total in every indicator text.
     */
    List<Order> mNewOrders;

    Animation.AnimationListener animList = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // The pager is made visible only as the load_in animation begins, so it shows up
            // together with the animation.
            mNewOrderDetailPager.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };

    /**
     * Registered by doRigestBroadCast in every onCreate run, so onDestroy can always unregister
     * it.
     */
    private PushReciever mPushReciever = new PushReciever();

    FlipViewController.ViewFlipListener mNewOrderPageChangeListener = new FlipViewController.ViewFlipListener() {

        @Override
        public void onViewFlipped(View view, int position) {
            // position is zero-based, so the first of 4 pages shows "1/4".
            mNewOrderIndicate.setText(getString(R.string.new_order_detail_indicate,
                    String.valueOf(position + 1) + "/" + mNewOrders.size()));
        }
    };

    View.OnClickListener mDetailCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both the adapter's cancel control and a grab broadcast end the activity the same
            // way.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_order_flip_detail);
        mRootView = findViewById(R.id.root_view);
        mNewOrderIndicate = (TextView) findViewById(R.id.new_order_indicate);
        mNewOrderDetailPager = (FlipViewController) findViewById(R.id.new_detail_pager);
        mNewOrderDetailPageAdapter = new NewOrderDetailFlipAdapter(this);
        // The adapter gets the root view to use as an anchor for the popups it shows.
        mNewOrderDetailPageAdapter.setPopWindowRootView(mRootView);
        // -1 is the default when the extra is missing, which leaves the indicator text untouched.
        int postion = getIntent().getIntExtra("postion", -1);
        mNewOrders = DataHelper.getOrders("actions = ?", new String[] {
            String.valueOf(1)
        }, false);
        if (mNewOrders.size() != 0) {
            mNewOrderDetailPageAdapter.setData(mNewOrders);
            mNewOrderDetailPager.setAdapter(mNewOrderDetailPageAdapter);
            mNewOrderDetailPager.setOnViewFlipListener(mNewOrderPageChangeListener);
            mNewOrderDetailPageAdapter.setCancelNewDetailListener(mDetailCancelListener);
            int realposition = 0;
            // A valid index selects that page. For example, postion 2 with 5 orders shows "3/5". A
            // value at or above the size falls back to page 0 and shows "1/total". -1 also starts
            // at page 0 but leaves the indicator text as the layout set it.
            if (postion > -1 && postion < mNewOrders.size()) {
                realposition = postion;
                mNewOrderIndicate.setText(getString(R.string.new_order_detail_indicate,
                        String.valueOf(postion + 1) + "/" + mNewOrders.size()));
            } else if (postion >= mNewOrders.size()) {
                mNewOrderIndicate.setText(getString(R.string.new_order_detail_indicate,
                        String.valueOf(1) + "/" + mNewOrders.size()));
            }
            // realposition is still 0 here unless the extra was a valid index.
            mNewOrderDetailPager.setSelection(realposition);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.load_in);
            anim.setAnimationListener(animList);
            mNewOrderDetailPager.startAnimation(anim);
        } else {
            // finish() does not return from onCreate, so the wizard check and the receiver
            // registration below still run.
            Toast.makeText(this, "获取订单信息失败", Toast.LENGTH_SHORT).show();
            finish();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is false until the wizard has actually been shown once.
        boolean shownWiz = sp.getBoolean("wizard_new_order_flip", false);
        if (!shownWiz) {
            // Wait until the root view is laid out before showing the wizard popup
            Runnable showPopWindowRunnable = new Runnable() {

                @Override
                public void run() {
                    // A width or height of 0 means layout has not happened yet, so the check
                    // repeats every 50 ms until the view has a size.
                    if (mRootView != null && mRootView.getWidth() > 0 && mRootView.getHeight() > 0) {
                        PopupWindow pop = PopNotifiTools
                                .createWizardTopToBottom(NewOrderDetailFlipActivity.this);
                        pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                        // The flag is written only after the popup is shown, so if the activity
                        // closes before layout the wizard appears on a later visit.
                        sp.edit().putBoolean("wizard_new_order_flip", true).commit();
                    } else {
                        mHandler.postDelayed(this, 50);
                    }
                }
            };
            mHandler.post(showPopWindowRunnable);
        }
        // Runs whether or not the order list was empty, which keeps unregisterReceiver in
        // onDestroy from failing.
        doRigestBroadCast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is opened here and closed in onPause under the same class name.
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
        unregisterReceiver(mPushReciever);
        // Stops the wizard runnable, which would otherwise wait for a layout that never comes.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void doRigestBroadCast() {
        // Same action string that NewOrderPushActivity broadcasts after a grab attempt.
        IntentFilter filter = new IntentFilter("com.didi.cd.action.NewOrderGrapped");
        registerReceiver(mPushReciever, filter);
    }

    class PushReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action closes the page, whether or not it carries an
            // order_id.
            if ("com.didi.cd.action.NewOrderGrapped".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
