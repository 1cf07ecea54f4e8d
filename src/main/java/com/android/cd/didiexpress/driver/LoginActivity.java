/*
 * Signs a driver in and sends them on to the screen that matches their account's verification
 * status. Sign-in runs either automatically in onCreate, using the phone and password saved in
 * default shared preferences, or from the form through attemptLogin. A successful login goes to
 * RequestServerLinstener, which saves the credentials and requests the user info. userInfoListener
 * then picks the next activity. One loading dialog is shared across these steps: it is shown
 * before the login request and dismissed only by a failure callback or by the final user-info
 * callback.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity {
    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[] {
            "foo@example.com:hello", "bar@example.com:world"
    };

    /**
     * Set only by attemptLogin, so it stays null during the automatic login started from onCreate.
     */
    private String mName;

    private String mPassword;

    // UI references.
    private Dialog mProgressDialog;
    private EditText mNameEditor;
    private EditText mPasswordEditor;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private Button mRigestButton;
    private Button mForgetButton;


    /**
     * Request code passed to startActivityForResult when opening registration.
     */
    private int REQ_CODE_RIGESTRATION = 0;

    /**
     * Final step of a successful login: it receives the fetched user info, closes the loading
     * dialog and routes by verification status. Each route finishes this activity so Back does not
     * return to the login form.
     */
    ResponseHandler.RequestListenerWithObject<UserInfo> userInfoListener = new ResponseHandler.RequestListenerWithObject<UserInfo>() {

        @Override
        public void onSuccess(UserInfo userInfo) {
            mProgressDialog.dismiss();
            // Baidu push is restarted only if it is not already connected.
            if (!PushManager.isConnected(getApplicationContext())) {
                // 恢复百度推送
                PushManager.resumeWork(LoginActivity.this);
            }
            if (userInfo != null) {
                // The routing order is: verification failure goes to AuditFailedActivity,
                // unverified or verifying goes to AuditActivity, and needing completion goes to
                // AuthenticationActivity with the info. Any other status goes to
                // AdvertisementActivity.
                if (UserInfo.UserInfoConstant.verify_status_fail == userInfo.getVerify_status()) {
                    Intent intent = new Intent(LoginActivity.this, AuditFailedActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (UserInfo.UserInfoConstant.verify_status_unverify == userInfo.getVerify_status()
                            || UserInfo.UserInfoConstant.verify_status_verifying == userInfo.getVerify_status()) {
                        Intent intent = new Intent(LoginActivity.this, AuditActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (UserInfo.UserInfoConstant.verify_need_complete == userInfo.getVerify_status()) {
                            AuthenticationActivity.startThisActivity(LoginActivity.this, userInfo);
                            finish();
                        } else {
                            Intent intent = new Intent(LoginActivity.this, AdvertisementActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } else {
                // Null info means no routing happens, and the user stays on the login form with
                // the dialog already closed.
                Toast.makeText(LoginActivity.this, R.string.error_get_userinfo, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(String msg) {
            // Covers a failed user-info request after a successful login, so the dialog left open
            // by RequestServerLinstener is closed here.
            mProgressDialog.dismiss();
            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // The splash-info result is handled by mAdListener, whose callbacks are empty, so its
        // outcome changes nothing on this screen.
        DidiApis.doGetSplashInfo(mAdListener);
        mNameEditor = (EditText) findViewById(R.id.login_name);
        mNameEditor.setText(mName);

        mPasswordEditor = (EditText) findViewById(R.id.login_password);
        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mRigestButton = (Button) findViewById(R.id.login_rigest);
        mRigestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent RegitrationIntent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivityForResult(RegitrationIntent, REQ_CODE_RIGESTRATION);
            }

        });
        mForgetButton = (Button) findViewById(R.id.login_forget_pwd);
        mForgetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });


        // Created before the saved-credential check below, because the automatic login shows this
        // dialog straight away.
        mProgressDialog = DialogFactory.createLoadingDialog(LoginActivity.this);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String phone = sp.getString("user_phone", "");
        String password = sp.getString("user_password", "");
        // Both the phone and the password must be non-empty to prefill the form and consider
        // automatic login.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            mNameEditor.setText(phone);
            mPasswordEditor.setText(password);
            
           // Log in automatically with the saved credentials unless the user just logged out.
           boolean isLogout = getIntent().getBooleanExtra("logout", false);
           if (!isLogout) {
               DidiApis.doPostLogin(phone, password, new RequestServerLinstener());
               mProgressDialog.show();
           }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause for Umeng analytics page
        // tracking.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Attempts to sign in the account specified by the login form. If there are form
     * errors (missing fields, wrong password length), the errors are presented and no actual
     * login attempt is made.
     */
    public void attemptLogin() {
        // Stored in fields so RequestServerLinstener can save exactly the values that were sent.
        mName = mNameEditor.getText().toString();
        mPassword = mPasswordEditor.getText().toString();
        // Reset errors.
        mNameEditor.setError(null);
        mPasswordEditor.setError(null);

        // The checks all run before deciding. The last failing check sets focusView, so a password
        // error takes focus over an empty name.
        boolean cancel = false;
        View focusView = null;

        // Check for an empty phone number.
        if (TextUtils.isEmpty(mName)) {
            focusView = mNameEditor;

            cancel = true;
        } 
        // An empty password also fails the length check below, and that later setError replaces
        // this message.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordEditor.setError(getString(R.string.error_emptry_password));
            focusView = mPasswordEditor;
            cancel = true;
        }

        // Accepts lengths 8 to 16 inclusive: 7 characters is rejected, 8 and 16 pass, and 17 is
        // rejected.
        if(mPassword.length() > 16 || mPassword.length() < 8) {
            mPasswordEditor.setError("密码长度为8-16位");
            focusView = mPasswordEditor;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the login request.
            mProgressDialog.show();
            // The cookie is cleared before every form login, so the request goes out without the
            // previous session's cookie.
            DidiApplication.clearCookie();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String oldName = sp.getString("user_phone", "");
            // Compared with the last phone saved after a successful login. A different phone
            // resets the login and bind flags and clears local data before logging in.
            if (!oldName.equals(mName)) {
                // 重新登录
                DidiApplication.setLogin(false);
                Utils.setBind(LoginActivity.this, false);
                DataHelper.cleanData();
                
                // The stored phone and password stay until the server takes the new ones.
                Utils.clearUserInfowithoutPhone();
            }
            // Sent after a new driver's old data and cookie are cleared, so the new session's
            // cookie is kept.
            DidiApis.doPostLogin(mName, mPassword, new RequestServerLinstener());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Handles the login response from both the automatic and the form paths. It leaves the loading
     * dialog open on success, because the follow-up user-info request still has to finish.
     */
    class RequestServerLinstener implements ResponseHandler.RequestListener {

        @Override
        public void onSuccess() {
            // Null only for the automatic login, whose credentials already came from preferences,
            // so nothing is rewritten.
            if (mName != null) {
                // Kept only once the server has taken them, so a failed attempt leaves the
                // stored account for auto-login as it was.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                sp.edit().putString("user_phone", mName).commit();
                String oldPassWord = sp.getString("user_password", "");
                // The password is written only when it differs from the stored one. The phone is
                // written on every form login.
                if (!oldPassWord.equals(mPassword)) {
                    sp.edit().putString("user_password", mPassword).commit();
                }
            }
            // Chains the user-info fetch. userInfoListener then finishes the flow and dismisses
            // the dialog.
            DidiApis.doGetUserInfo("0", userInfoListener);
        }

        @Override
        public void onFailure(String msg) {
            mProgressDialog.dismiss();
            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both callbacks are empty, so the splash request neither updates the UI nor reports errors.
     */
    ResponseHandler.RequestListenerWithObject<String> mAdListener = new ResponseHandler.RequestListenerWithObject<String>() {

        @Override
        public void onSuccess(String t) {}

        @Override
        public void onFailure(String msg) {
        }
    };

}
