/*
 * Process-wide holder for ads from the Google Mobile Ads SDK. initAds sets up the SDK with the
 * package's app id. loadAds keeps one interstitial that reloads itself after each close, and
 * loadOriginAdLoad appends native ads to a list that screens read and clear. loadRewardAds
 * replaces the single rewarded ad, and loadMobBannerAds keeps only the newest loaded banner. Every
 * load is asynchronous and failures are only logged, so screens check the isLoaded methods before
 * showing anything. Unit ids are looked up by package name in CommonConstants maps.
 */
package com.renletra.learnlanguage.service;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.renletra.learnlanguage.common.CommonConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads and keeps the ads the screens show: one interstitial, native ads, one rewarded ad and
 * banners.
 */
public class MobileAdsService {
    private static final String TAG = "MobileAdsService";

    private static MobileAdsService instance;

    public String REWARD_AD_ID = CommonConstants.REWARD_AD_ID;

    /**
     * Loaded native ads, shown (and cleared) by GoogleAdsActivity_v4.
     */
    public List<UnifiedNativeAd> mArrayUnifiedNativeAds = new ArrayList<>();

    /**
     * The latest loaded banner; it is reused (moved between containers) until a newer one loads.
     */
    public List<AdView> mArrayBannerViews = new ArrayList<>();

    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;

    public interface IOnLoadBannerCallback {
        void onSuccess(AdView adView);
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static MobileAdsService getInstance() {
        if (instance == null) {
            synchronized (MobileAdsService.class) {
                if (instance == null) {
                    instance = new MobileAdsService();
                }
            }
        }
        return instance;
    }

    private MobileAdsService() {
    }

    public void initAds(Application application) {
        // A package name missing from appIdMap passes a null app id.
        MobileAds.initialize(application, CommonConstants.appIdMap.get(application.getPackageName()));
    }

    /**
     * Loads the interstitial; a null unitId takes the package's default unit. After each close the
     * next one is loaded.
     */
    public void loadAds(Application application, String unitId) {
        if (unitId == null) {
            // The default unit is also looked up by package name.
            unitId = CommonConstants.defaultAdIdMap.get(application.getPackageName());
        }
        // Each call builds a new interstitial and drops any previously loaded one.
        mInterstitialAd = new InterstitialAd(application);
        mInterstitialAd.setAdUnitId(unitId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "interstitial loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(TAG, "interstitial failed to load: " + errorCode);
            }

            @Override
            public void onAdClosed() {
                // Preloads the next ad on the same object, so isLoaded can become true again
                // before the next showAds.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    /**
     * Shows the interstitial if one is loaded; source names the place asking, for the log.
     */
    public void showAds(String source) {
        Log.d(TAG, "showAds: " + source);
        // When nothing is loaded the call does nothing, and the caller cannot tell.
        if (isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void loadOriginAdLoad(Context context) {
        // Each call requests one native ad and appends it when it arrives, so the list grows until
        // its reader clears it.
        AdLoader adLoader = new AdLoader.Builder(context, CommonConstants.originAdIdMap.get(context.getPackageName()))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        mArrayUnifiedNativeAds.add(unifiedNativeAd);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void loadRewardAds(Context context) {
        // Uses the application context so the ad does not hold the calling activity. Each call
        // replaces the field, discarding any rewarded ad that was already loaded.
        mRewardedAd = new RewardedAd(context.getApplicationContext(), REWARD_AD_ID);
        mRewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d(TAG, "rewarded ad loaded");
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.e(TAG, "rewarded ad failed to load: " + errorCode);
            }
        });
    }

    public boolean isLoadedRewardAds() {
        // Stays false after a failed load until loadRewardAds is called again.
        return mRewardedAd != null && mRewardedAd.isLoaded();
    }

    public RewardedAd getRewardedAd() {
        return mRewardedAd;
    }

    public boolean isBannedLoaded() {
        return mArrayBannerViews.size() > 0;
    }

    /**
     * Loads a banner; once loaded it replaces the kept one and goes to callback, if any.
     */
    public void loadMobBannerAds(Context context, String unitId, final IOnLoadBannerCallback callback) {
        final AdView adView = new AdView(context);
        // BANNER is the standard 320x50 dp size.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing before adding keeps at most one banner. When two loads overlap,
                // whichever finishes last is the one kept.
                mArrayBannerViews.clear();
                mArrayBannerViews.add(adView);
                if (callback != null) {
                    callback.onSuccess(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(TAG, "banner failed to load: " + errorCode);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
