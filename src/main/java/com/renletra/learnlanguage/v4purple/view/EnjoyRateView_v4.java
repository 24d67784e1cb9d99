/*
 * Shows the rating step as a blurred dialog. getView inflates the layout, and showView hands the
 * blur backdrop to BaseBlurView's showDialogView and then wires the rate button. That button logs
 * an event through FirebaseUtils, opens this app's store listing and closes the dialog.
 */
package com.renletra.learnlanguage.v4purple.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;

/**
 * Second step of the rating prompt after a yes: asks for a store rating. Rate opens the app's store
 * page; close (wired by BaseBlurView) only dismisses.
 */
public class EnjoyRateView_v4 extends BaseBlurView {
    public EnjoyRateView_v4(Context context){
        super(context);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.v4_view_enjoy_rate, null);
    }

    /**
     * mView exists only after showDialogView, so the button is wired afterwards.
     */
    @Override
    public void showView(View blurView) {
        super.showDialogView(blurView);

        Button btnRate = mView.findViewById(R.id.btn_rate);
        // The store app is tried first and the store web page is the fallback.
        btnRate.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "20_RATINGDLG_RATE");
            // The listing is looked up by the running app's own package name.
            String appPackageName = mCtx.getPackageName();
            try {
                mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // Reached when startActivity throws because no installed app handles the store
                // scheme; the same package id then goes to the web listing.
                mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            // Runs after either start, so the dialog closes whether the store app or the web page
            // opened.
            dismiss();
        });
    }
}
