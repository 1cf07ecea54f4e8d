/*
 * Base fragment whose requestDataAndWait hook does nothing unless a subclass overrides it.
 */
package com.android.cd.didiexpress.driver.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public BaseFragment() {
        // Required empty public constructor
    }

    public void requestDataAndWait() {
    }
}
