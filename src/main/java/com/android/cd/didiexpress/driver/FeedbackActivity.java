/*
 * Collects a free-text opinion and posts it. Send refuses empty text, shows a loading dialog and
 * starts the request. Either outcome dismisses that dialog and shows a message dialog whose single
 * button closes both the dialog and the activity. The back button simply finishes the activity.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.cd.didiexpress.driver.apis.DidiApis;
import com.android.cd.didiexpress.driver.apis.ResponseHandler;
import com.android.cd.didiexpress.driver.common.DialogFactory;
import com.android.cd.didiexpress.driver.view.GeneralDialog;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends Activity {

    private EditText mFeedbackText;
    private Button mFeedbackSend;
    private Button mFeedbackback;
    private Dialog mProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        mFeedbackText = (EditText) findViewById(R.id.feedback_text);
        mFeedbackSend = (Button) findViewById(R.id.feedback_send);
        mFeedbackback = (Button) findViewById(R.id.feedback_back);
        mFeedbackback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mFeedbackSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty only checks length, so whitespace such as "  " passes and is
                // sent.
                if(TextUtils.isEmpty(mFeedbackText.getText().toString()))
                    mFeedbackText.setError("亲，您还没有输入意见和建议哦");
                else {
                    // A new loading dialog is created for each send, and the listener dismisses
                    // it.
                    mProgress = DialogFactory.createLoadingDialog(FeedbackActivity.this);
                    mProgress.show();
                    DidiApis.doPostFeedBack(mFeedbackText.getText().toString(), listener);
                }
            }
        });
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

    /**
     * Both outcomes end by finishing the activity, so the typed text is not kept for another
     * attempt.
     */
    ResponseHandler.RequestListener listener = new ResponseHandler.RequestListener() {
        @Override
        public void onSuccess() {
            mProgress.dismiss();
            final GeneralDialog dialog = DialogFactory.createGeneralDialog(FeedbackActivity.this, "感谢您对我们提出的宝贵意见。");
            dialog.setLeftBtn("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        public void onFailure(String msg) {
            mProgress.dismiss();
            final GeneralDialog dialog = DialogFactory.createGeneralDialog(FeedbackActivity.this, "亲，反馈好像遇到问题了，请重新反馈给我们，谢谢！");
            dialog.setLeftBtn("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    } ;
}
