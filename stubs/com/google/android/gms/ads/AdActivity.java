// Stand-in for Google Mobile Ads: AdActivity, the full-screen activity a shown interstitial or
// rewarded ad runs in. It shows an empty black screen: on create the ad is opened; once resumed it
// is played out (a rewarded ad grants its reward), then the activity finishes and the ad is closed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdActivity extends Activity {
    /** The steps of the ad being shown, each told on the main thread. */
    public interface Session {
        void onOpened();

        void onShown();

        void onClosed();
    }

    private static Session sPendingSession;

    private Session mSession;
    private boolean mPlayed;

    public static void start(Context context, Session session) {
        sPendingSession = session;
        Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);

        mSession = sPendingSession;
        sPendingSession = null;
        if (mSession == null) {
            // Started again without an ad (e.g. restored): nothing to show.
            finish();
            return;
        }
        mSession.onOpened();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSession == null || mPlayed) {
            return;
        }
        mPlayed = true;
        // Plays the whole ad at once on the first resume: shown, finish and close run in one
        // posted task with no wait for the user, who closes a real ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mSession.onShown();
                if (!isFinishing()) {
                    finish();
                }
                mSession.onClosed();
            }
        });
    }
}
