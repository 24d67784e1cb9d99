/*
 * An empty root tab: setView returns no view, and the control, data and refresh hooks do nothing.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.view.LayoutInflater;
import android.view.View;

public class RootAudioFragment extends RootBaseFragment {
    @Override
    public View setView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void initControl(View view) {

    }

    @Override
    public void initData(View view) {

    }

    @Override
    public void onRefreshInterface() {

    }
}
