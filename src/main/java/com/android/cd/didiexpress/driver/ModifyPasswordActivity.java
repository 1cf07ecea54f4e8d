/*
 * Lets the user change the password. The send button runs CheckPass on the three fields, and only
 * when it passes does it show a loading dialog and post the old and new password through DidiApis.
 * The listener dismisses that dialog, then either confirms success in a dialog whose button closes
 * the screen, or shows a failure toast and leaves the form open for another try.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

public class ModifyPasswordActivity extends Activity {
    private EditText mPasswordOld;
    private EditText mPasswordNew1;
    private EditText mPasswordNew2;
    private Button mModifySend;
    /**
     * Copies of the field text, refreshed by CheckPass on each send and read by the request right
     * after it.
     */
    private String mPasswordOldStr;
    private String mPasswordNew1Str;
    private String mPasswordNew2Str;
    private Button mModifyback;
    private Dialog mProgress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify_password);
        mPasswordOld = (EditText) findViewById(R.id.modify_password_old);
        mPasswordNew1 = (EditText) findViewById(R.id.modify_password_new1);
        mPasswordNew2 = (EditText) findViewById(R.id.modify_password_new2);
        mModifySend = (Button) findViewById(R.id.modify_send);
        mModifyback = (Button) findViewById(R.id.modify_back);
        mModifyback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mModifySend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CheckPass()) {
                    mProgress = DialogFactory.createLoadingDialog(ModifyPasswordActivity.this);
                    mProgress.show();
                    DidiApis.doPostEditPassword(mPasswordOldStr, mPasswordNew1Str, listener);
                }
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
    
    /**
     * Both callbacks dismiss the progress dialog that the send button showed just before the
     * request.
     */
    ResponseHandler.RequestListener listener = new ResponseHandler.RequestListener()  {

        @Override
        public void onSuccess() {
            mProgress.dismiss();
            final GeneralDialog dialog = DialogFactory.createGeneralDialog(ModifyPasswordActivity.this,
                    "修改密码成功");
            
            dialog.setLeftBtn("确定", new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ModifyPasswordActivity.this.finish();
                }
            });
            dialog.show();
        }

        @Override
        public void onFailure(String msg) {
            mProgress.dismiss();
            Toast.makeText(ModifyPasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The first failing check marks its field with an error or shows a toast, moves focus there
     * and returns false. The new password must be 8 to 16 characters inclusive, so 7 is rejected
     * and 16 is accepted. The confirmation is compared only once the new password has passed the
     * length check, and the old password is checked only for being non-empty.
     */
    private boolean CheckPass() {
        mPasswordOldStr = mPasswordOld.getText().toString();
        mPasswordNew1Str = mPasswordNew1.getText().toString();
        mPasswordNew2Str = mPasswordNew2.getText().toString();
        if (TextUtils.isEmpty(mPasswordOldStr)) {
            mPasswordOld.setError("请输入密码");
            mPasswordOld.requestFocus();
            return false;

        }
        if (TextUtils.isEmpty(mPasswordNew1Str)) {
            mPasswordNew1.setError("请输入密码");
            mPasswordNew1.requestFocus();
            return false;

        }

        if (TextUtils.isEmpty(mPasswordNew2Str)) {
            mPasswordNew2.setError("请输入密码");
            mPasswordNew2.requestFocus();
            return false;

        }
        if (mPasswordNew1.length() < 8 || mPasswordNew1.length() > 16) {
            mPasswordNew1.setError(getResources().getString(R.string.forget_new_pwd_toast));
            mPasswordNew1.requestFocus();
            return false;
        }
        if (!mPasswordNew2Str.equals(mPasswordNew1Str)) {
            Toast.makeText(this, "请重新确认新密码", Toast.LENGTH_SHORT).show();
            mPasswordNew2.requestFocus();
            return false;
        }

        return true;
    }

}
