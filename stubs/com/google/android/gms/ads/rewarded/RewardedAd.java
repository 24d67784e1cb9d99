// Stand-in for Google Mobile Ads (19.x API): RewardedAd. Loads succeed (callback told on the main
// thread); show() opens the empty full-screen AdActivity: opened, then the reward, then closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad shows once; a new RewardedAd must be loaded for the next show. */
    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(0);
            return;
        }
        loaded = false;
        AdActivity.start(activity, new AdActivity.Session() {
            @Override
            public void onOpened() {
                callback.onRewardedAdOpened();
            }

            @Override
            public void onShown() {
                // The reward comes at once, with an empty RewardItem, in the same task as the
                // close; the library grants it only after the user has watched the ad.
                callback.onUserEarnedReward(new RewardItem() {
                });
            }

            @Override
            public void onClosed() {
                callback.onRewardedAdClosed();
            }
        });
    }
}
