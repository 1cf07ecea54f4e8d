/*
 * Puts a custom layout with a container, an up arrow and a title in place of the host activity's
 * action bar, and turns off the bar's own home, title and logo display. The views are looked up
 * even when the activity has no action bar, so the setters still work on the detached layout. The
 * setters only toggle visibility, clickability and text of these views.
 */
package com.android.cd.didiexpress.driver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomActionBar {
    /**
     * 容器view
     */
    private View mHomeContainer;

    /**
     * 返回箭头
     */
    private ImageView mIVActionbarUp;

    /**
     * 标题
     */
    private TextView mTVTilte;

    /**
     * 所依赖的Activity
     */
    private Activity mContext;

    /**
     * actionbar
     */
    private ActionBar mActionBar;

    /**
     * getActionBar returns null when the theme has no action bar, so each use of mActionBar is
     * null-checked.
     */
    public CustomActionBar(final Activity context) {
        mContext = context;
        // getActionBar returns null where the theme has no action bar; every use of it checks.
        mActionBar = mContext.getActionBar();
        // setDefaultCustomView must run before cancelHomeDisplay, because cancelHomeDisplay calls
        // setDisplayHomeAsUpEnabled, which uses the views looked up there.
        initActionBar();
    }

    public void show() {
        if (mActionBar != null) {
            mActionBar.show();
        }
    }

    public void initActionBar() {
        setDefaultCustomView();
        cancelHomeDisplay();
    }

    private void cancelHomeDisplay() {
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayUseLogoEnabled(false);
            setDisplayHomeAsUpEnabled(false);
        }

    }

    /**
     * 设置actionbar样式内容
     */
    private void setDefaultCustomView() {

        final LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, and its layout params are supplied when it is
        // set as the custom view.
        final View layout = layoutInflater.inflate(R.layout.actionbar_custom_view, null);
        mHomeContainer = layout.findViewById(R.id.home_container);
        mIVActionbarUp = (ImageView) layout.findViewById(R.id.actionbar_up);
        mTVTilte = (TextView) layout.findViewById(R.id.home_title);
        // The views are already looked up by this point, so an activity without an action bar
        // still gets working, if unshown, view fields.
        if (mActionBar == null) {
            return;
        }
        mActionBar.setCustomView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Passing the same flag as value and mask turns on custom display and leaves every other
        // display option unchanged.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    public void setBackListener(OnClickListener listener) {
        mIVActionbarUp.setOnClickListener(listener);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mHomeContainer.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the arrow's space, so the title does not shift. The container only takes
        // clicks while the arrow is shown.
        mIVActionbarUp.setVisibility(showHomeAsUp ? View.VISIBLE : View.INVISIBLE);
        mHomeContainer.setClickable(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mHomeContainer.setVisibility(View.VISIBLE);
        mTVTilte.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        // This is the only setter that can hide the container. The title, up and icon setters all
        // make it visible again.
        mHomeContainer.setVisibility(showHome ? View.VISIBLE : View.GONE);
    }

    /**
     * The showIcon flag is ignored; the call only makes the container visible.
     */
    public void setDisplayIconEnabled(boolean showIcon) {
        mHomeContainer.setVisibility(View.VISIBLE);
    }

    public String getActionBarTitle() {
        // Returns an empty string, not null, when the title view is missing or empty.
        return mTVTilte != null && !TextUtils.isEmpty(mTVTilte.getText()) ? mTVTilte.getText()
                .toString() : "";
    }

    public void setActionBarTitle(String title) {
        // A null title is cleared and hidden, but an empty string is non-null and so shows an
        // empty, visible title.
        if (title == null) {
            mTVTilte.setText("");
            setDisplayShowTitleEnabled(false);
        } else {
            setDisplayShowTitleEnabled(true);
            mTVTilte.setText(title);
        }
    }

    public void setActionBarTitle(int resId) {
        setDisplayShowTitleEnabled(true);
        mTVTilte.setText(resId);
    }

}
