/*
 * Alert screen for an account under audit: the action bar's back button only closes it, while the
 * alert button closes it and calls Utils.startAuthActivityLogout.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.cd.didiexpress.driver.common.Utils;
import com.umeng.analytics.MobclickAgent;

public class AuditActivity extends Activity implements View.OnClickListener {

    private View mBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide a view with id alert_button, or the listener call below throws.
        setContentView(R.layout.aleart_audit_layout);
        mBtn = findViewById(R.id.alert_button);
        mBtn.setOnClickListener(this);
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
        actionbar.setActionBarTitle(R.string.title_activity_audit);
        actionbar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionbar.show();
    }

    /**
     * Only the alert button is registered with this listener, so no view id check is needed.
     */
    @Override
    public void onClick(View v) {
        // finish is called first, so the screen is already closing when the logout flow starts.
        finish();
        Utils.startAuthActivityLogout(this);
    }

}
