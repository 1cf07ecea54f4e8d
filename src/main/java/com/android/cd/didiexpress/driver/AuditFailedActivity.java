/*
 * Shown when an account fails its audit. It shows the stored user's remark in the alert text and
 * offers two buttons: one calls the number printed in the layout, the other opens
 * AuthenticationActivity with the stored UserInfo so the data can be changed, then closes this
 * screen.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.database.DataHelper;
import com.android.cd.didiexpress.driver.objects.UserInfo;
import com.umeng.analytics.MobclickAgent;

public class AuditFailedActivity extends Activity implements View.OnClickListener {

    private View mCallBtn;
    private TextView mCallContent;
    private String mCallNumber;
    private Button mModifyBtn;
    private TextView mFailedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aleart_audit_failed_layout);
        mCallBtn = findViewById(R.id.call_button);
        mCallBtn.setOnClickListener(this);
        mModifyBtn = (Button) findViewById(R.id.modify_info);
        mModifyBtn.setOnClickListener(this);
        mCallContent = (TextView) findViewById(R.id.call_content);
        // The number dialed is whatever text the layout shows, so editing that text changes the
        // call target.
        mCallNumber = mCallContent.getText().toString();
        mFailedView = (TextView) findViewById(R.id.alert_text);
        UserInfo userInfo = DataHelper.getUserInfo(DidiApplication.getPhone());
        // Without a stored user or remark, the layout's own alert text stays unchanged.
        if (userInfo != null && userInfo.getRemark() != null) {
            mFailedView.setText(getString(R.string.text_disable, userInfo.getRemark()));
        }
        setActionbar();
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

    private void setActionbar() {
        CustomActionBar actionbar = new CustomActionBar(this);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setActionBarTitle(R.string.title_activity_account_disable);
        actionbar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionbar.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.call_button:
            // ACTION_CALL dials at once, without the dialer confirmation, and needs the CALL_PHONE
            // permission.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + mCallNumber)));
            break;
        case R.id.modify_info:
            Intent intent = new Intent(this, AuthenticationActivity.class);

            intent.putExtra("userinfo",
                    DataHelper.getUserInfo(DidiApplication.getPhone()));
            startActivity(intent);
            // Closing after the start means back from the authentication screen does not return
            // here.
            finish();
            break;
        }
    }
}
