/*
 * Starts the app process: it stores the application context for static access, initializes xUtils,
 * creates the database singleton, and loads the study and display language codes from preferences
 * into GlobalSetting. It also tracks the ads SDK's full-screen activity through lifecycle
 * callbacks. All of this runs before any activity is created, so screens can read these statics
 * from their own onCreate. ACTIVITY_AD_REWARD holds the ad activity only between that activity's
 * creation and its destruction.
 */
package com.renletra.learnlanguage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;

import org.xutils.x;

/**
 * The app's Application: sets up xUtils and the database and restores the chosen languages.
 */
public class MyApplication extends Application {

    /** Category name of the letters category, compared with the category column. */
    public static String ALPHABET = "alphabet";

    /** Full-screen activity of the ads SDK while a rewarded ad shows; WatchAdProceedView_V4 finishes it. */
    public static Activity ACTIVITY_AD_REWARD;

    private static final String AD_ACTIVITY = "com.google.android.gms.ads.AdActivity";

    /**
     * Set first in onCreate so that code run later in startup, and every screen, can reach a
     * Context without being passed one.
     */
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;

        // xUtils must be initialized before x.http() is used, for example by TranslateService.
        x.Ext.init(this);
        // Only the side effect of building the singleton matters here; the returned instance is
        // discarded.
        DBService.getInstance();

        // Same "word" preferences that BaseFragmentActivity.setStudyLangCode/setSelfLangCode write.
        // Before the first pick there is no study language: "" matches no language row.
        String studyLangCode = StringUtil.getSharedPreferences(this, "language");
        GlobalSetting.szStudyLangCode = studyLangCode != null ? studyLangCode : "";
        String selfLangCode = StringUtil.getSharedPreferences(this, "displayLanguage");
        // Unlike the study code, an empty or missing display code falls back to the device's short
        // language code.
        GlobalSetting.szSelfLangCode = !StringUtil.isEmpty(selfLangCode) ? selfLangCode : StringUtil.getDisplayShortLanguage();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Matching by class name means no compile-time reference to the SDK's activity
                // class is needed.
                if (AD_ACTIVITY.equals(activity.getClass().getName())) {
                    ACTIVITY_AD_REWARD = activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only for the recorded activity, so other activities ending leave it set,
                // and a finished ad activity is not kept.
                if (activity == ACTIVITY_AD_REWARD) {
                    ACTIVITY_AD_REWARD = null;
                }
            }
        });
    }
}
