/*
 * Shows the driver's account details in a fragment, choosing one of two fragment classes by
 * DidiApplication.isDongFengTruck(). It first renders from the user row that DataHelper holds for
 * the current phone, then asks the server through DidiApis.doGetUserInfo and, on success, reads
 * the local row again and renders once more. A loading dialog covers the request, and a failure
 * shows the server message as a toast. A receiver registered in onCreate and unregistered in
 * onDestroy passes push broadcasts of type 12 to whichever fragment exists, and an OK result from
 * any launched activity re-renders from the local row.
 */
package com.android.cd.didiexpress.driver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.fragments.AccountDetailFragment;
import com.android.cd.didiexpress.driver.fragments.AccountDetailFragmentForOtherTruck;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.umeng.analytics.MobclickAgent;

public class AccountActivity extends FragmentActivity implements
        AccountDetailFragment.OnFragmentInteractionListener {

    /**
     * Row last read from DataHelper for the current phone; null when nothing is stored locally, in
     * which case the screen stays empty until the server call succeeds.
     */
    private UserInfo mUserInfo;
    /**
     * Only the transaction begun by the latest render call; each call to setDetailInfo or
     * setOtherDetailInfo begins a fresh one.
     */
    private FragmentTransaction mTransaction;
    /**
     * Fragment last placed in the container by setDetailInfo; PushReceiver only uses it when
     * mOtherDetailFragment is null.
     */
    private AccountDetailFragment mAccountDetailFragment;
    /**
     * Fragment last placed in the container by setOtherDetailInfo; PushReceiver checks this one
     * first.
     */
    private AccountDetailFragmentForOtherTruck mOtherDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account);
        // Renders cached data at once so the screen is not blank while the server request below
        // runs.
        mUserInfo = DataHelper.getUserInfo(DidiApplication.getPhone());
        if (mUserInfo != null) {
            if (DidiApplication.isDongFengTruck()) {
                setDetailInfo(mUserInfo);
            } else {
                setOtherDetailInfo(mUserInfo);
            }

        }
        final Dialog dialog = DialogFactory.createLoadingDialog(this);
        dialog.show();
        // The returned object is only checked for null; what gets displayed is read back from
        // DataHelper afterwards.
        DidiApis.doGetUserInfo("2", new ResponseHandler.RequestListenerWithObject<UserInfo>() {

            @Override
            public void onSuccess(UserInfo t) {
                // Dismissed on both outcomes so the loading dialog never stays up after the
                // request ends.
                dialog.dismiss();
                if (t != null) {

                    mUserInfo = DataHelper
                            .getUserInfo(DidiApplication.getPhone());
                    if (mUserInfo != null) {
                        if (DidiApplication.isDongFengTruck()) {
                            setDetailInfo(mUserInfo);
                        } else {
                            setOtherDetailInfo(mUserInfo);
                        }

                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                dialog.dismiss();
                Toast.makeText(AccountActivity.this, msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // Must pair with the unregisterReceiver call in onDestroy, which assumes this registration
        // happened.
        doRigestBroadcast();
    }

    @Override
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

    /**
     * Each call replaces the fragment in the container with a new one for the given user, so a
     * cached load followed by the server refresh leaves one fragment, the one the field keeps.
     */
    private void setDetailInfo(UserInfo userInfo) {
        if (mAccountDetailFragment != null) {
            mAccountDetailFragment.setUserInfo(userInfo);
        }
        mTransaction = getSupportFragmentManager().beginTransaction();
        mAccountDetailFragment = AccountDetailFragment.newInstance(userInfo);
        mTransaction.replace(R.id.fragment_container, mAccountDetailFragment);
        // Allows the commit from a network callback that arrives after the activity has saved its
        // state; such a replacement can be lost if the activity is later restored.
        mTransaction.commitAllowingStateLoss();
    }

    /**
     * Same steps as setDetailInfo, but for the fragment class used when the truck type is not
     * DongFeng.
     */
    private void setOtherDetailInfo(UserInfo userInfo) {
        if (mOtherDetailFragment != null) {
            mOtherDetailFragment.setUserInfo(userInfo);
        }
        mTransaction = getSupportFragmentManager().beginTransaction();
        mOtherDetailFragment = AccountDetailFragmentForOtherTruck
                .newInstance(userInfo);
        mTransaction.replace(R.id.fragment_container, mOtherDetailFragment);
        mTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored, so any activity started from here that returns RESULT_OK
        // triggers a re-read of the local row.
        if (resultCode == RESULT_OK) {
            UserInfo userInfo = DataHelper.getUserInfo(DidiApplication
                    .getPhone());
            if (DidiApplication.isDongFengTruck()) {
                setDetailInfo(userInfo);
            } else {
                setOtherDetailInfo(userInfo);
            }
        }
    }

    private PushReceiver mPushReceiver = new PushReceiver();

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot call into fragments of a
        // destroyed activity.
        unregisterReceiver(mPushReceiver);
        super.onDestroy();
    }

    private void doRigestBroadcast() {
        IntentFilter pushFilter = new IntentFilter(
                "com.android.cd.didi.push.actions");
        registerReceiver(mPushReceiver, pushFilter);
    }

    class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A broadcast without the "type" extra yields -1, which matches no case and is
                // ignored.
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                // task info updated
                case 12:
                    if (mOtherDetailFragment != null) {
                        mOtherDetailFragment.getOtherTaskInfo();
                    }else if(mAccountDetailFragment != null){
                        mAccountDetailFragment.getTaskInfoSilen();
                    }
                    break;
                }
            }
        }
    }
}
