/*
 * Base for the root tab fragments. It adds an abstract refresh hook and a helper that wires the
 * header icons shared by the tabs. initLearnFragment reads mView, so subclasses call it after
 * their view is in place.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.view.View;
import android.widget.ImageView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.activity.SubscribeActivity_v4;
import com.renletra.learnlanguage.v4purple.base.BaseFragment;
import com.renletra.learnlanguage.v4purple.utils.ViewUtils;

public abstract class RootBaseFragment extends BaseFragment {
    protected void initLearnFragment(){
        ImageView img_nav_lingola = (ImageView)mView.findViewById(R.id.img_nav_lingola);
        ImageView img_vip = (ImageView)mView.findViewById(R.id.img_vip);
        // A subclass layout may lack either icon, so each one is null-checked before its click
        // handler is attached.
        if(img_nav_lingola != null)
            img_nav_lingola.setOnClickListener(v -> ViewUtils.showNavLingola(mCtx));
        if(img_vip != null)
            img_vip.setOnClickListener(v -> SubscribeActivity_v4.navThis(mCtx));

    }

    /**
     * Subclasses re-read and redraw the state they display when this is called.
     */
    public abstract void onRefreshInterface();
}
