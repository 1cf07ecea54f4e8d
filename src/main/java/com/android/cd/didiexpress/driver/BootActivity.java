/*
 * Shows a splash screen with a looping loading animation while it requests splash info and the app
 * config. Only a successful config request moves on. If the stored phone or password is empty, or
 * no UID is known, it opens the login screen. Otherwise it fetches the user info and routes by its
 * verify status to the audit-failed, audit, completion or advertisement screen, finishing itself
 * in each case. A failed user-info request instead logs the driver out and clears local state. The
 * lifecycle methods pair analytics page tracking.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.apis.ResponseHandler.RequestListenerWithObject;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.Config;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;

public class BootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_boot);
        findViewById(R.id.root_view).setVisibility(View.VISIBLE);
        ImageView progress = (ImageView) findViewById(R.id.img);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
                R.anim.loading_animation);
        progress.startAnimation(hyperspaceJumpAnimation);
        // Both callbacks of the ad listener are empty, so this request never affects what screen
        // comes next.
        DidiApis.doGetSplashInfo(mAdListener);
        // The Config object itself is unused here; only the success callback gates navigation.
        DidiApis.doGetConfig(new RequestListenerWithObject<Config>() {
            @Override
            public void onFailure(String msg) {
                // After a failure the splash stays up with the animation running, and nothing here
                // retries the request.
                Toast.makeText(BootActivity.this, "请查看网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Config t) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BootActivity.this);
                String phone = sp.getString("user_phone", "");
                String password = sp.getString("user_password", "");
                // All three values must be present to skip login. The UID comes lazily from stored
                // data through DidiApplication.getUID, so a cleared store also forces login.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)
                        || DidiApplication.getUID() == null) {
                    Intent loginIntent = new Intent(BootActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    return;
                }
                // The result goes to userInfoListener, which picks the next screen.
                DidiApis
                        .doGetUserInfo("0", userInfoListener);
            }
        });

        MobclickAgent.setDebugMode(true);

        MobclickAgent.updateOnlineConfig(this);
    }


    /**
     * Each non-null branch finishes this activity after starting the next one, so Back never
     * returns to the splash.
     */
    ResponseHandler.RequestListenerWithObject<UserInfo> userInfoListener = new ResponseHandler.RequestListenerWithObject<UserInfo>() {

        @Override
        public void onSuccess(UserInfo userInfo) {
            // Push work is resumed before the null check, so it happens even when the user info
            // comes back null.
            if(!PushManager.isConnected(getApplicationContext())) {
                PushManager.resumeWork(BootActivity.this);
            }
            // A null result shows an error and leaves the splash open, with no navigation.
            if (userInfo == null) {
                Toast.makeText(BootActivity.this, R.string.error_get_userinfo, Toast.LENGTH_LONG).show();
                return;
            }
            // The checks run in this order: fail goes to AuditFailedActivity, unverified or
            // verifying goes to AuditActivity, needs-completion goes to AuthenticationActivity
            // with the user info, and any other status goes to AdvertisementActivity.
            if(UserInfo.UserInfoConstant.verify_status_fail == userInfo.getVerify_status()) {
		        Intent intent = new Intent(BootActivity.this, AuditFailedActivity.class);
                startActivity(intent);
                finish();
	        }else if(UserInfo.UserInfoConstant.verify_status_unverify == userInfo.getVerify_status() || UserInfo.UserInfoConstant.verify_status_verifying == userInfo.getVerify_status()) {
		        Intent intent = new Intent(BootActivity.this, AuditActivity.class);
                startActivity(intent);
                finish();
	        }else if(UserInfo.UserInfoConstant.verify_need_complete == userInfo.getVerify_status()) {
                AuthenticationActivity.startThisActivity(BootActivity.this, userInfo);
                finish();
            }else{
                Intent intent = new Intent(BootActivity.this, AdvertisementActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onFailure(final String msg) {
            Toast.makeText(BootActivity.this, msg, Toast.LENGTH_LONG).show();
            Context context = DidiApplication.getContext();
            context.stopService(new Intent(context, PushPositonService.class));
            Utils.setBind(context, false);
            DidiApplication.setLogin(false);
            DataHelper.cleanData();
            Utils.clearUserInfowithoutPhone();
            Utils.startAuthActivityLogout(context);
        }
    };

    /*
        * 广告信息的监听
        */
    RequestListenerWithObject<String> mAdListener = new RequestListenerWithObject<String>() {

        @Override
        public void onSuccess(String t) {
            //广告处理还没添加
        }

        @Override
        public void onFailure(String msg) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Page start and end are keyed by the simple class name, so each visible interval is counted
     * as one page view.
     */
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
    public void onBackPressed() {
        finish();
    }
}
