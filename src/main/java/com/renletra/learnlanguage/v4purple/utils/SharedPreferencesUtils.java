/*
 * Stores small app flags, counters and version strings in the default SharedPreferences of the
 * given Context, and reads and writes per-ad-unit ad types through DbViewModel system parameters.
 * Every setter writes one key with commit(), so the value is on disk before the call returns.
 * Every getter supplies a fallback when the key is missing: false for flags, 0 for counters and
 * "0" for version strings. The two counters step by reading the stored value and writing it back
 * plus one. The ad-type pair bypasses preferences and keys its values by the ad unit id.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renletra.learnlanguage.v4purple.viewmodel.DbViewModel;

public class SharedPreferencesUtils {
    /**
     * Each getter and setter pair uses exactly one of these keys; changing a string leaves values
     * already saved under the old key unread.
     */
    static final String KEY_IS_INITED = "IsInited";
    static final String KEY_LEARN_TIMES = "LearnTimes";
    static final String PLAN_B_WORD_LIST_INIT = "PlanBInitTimes";
    private static final String PREVIEW_VERSION = "PreviewVersion";
    private final static String WORD_LIST_VERSION = "WordList";
    private final static String WORD_LIST_TIMES = "WordListTimes";
    private final static String HOME_VERSION = "HomeVersion";
    private final static String ANSWER_RESULT_VERSION = "AnswerResultVersion";
    private final static String KEY_HAS_SHOWED_NAV_LINGOLA = "KEY_HAS_SHOWED_NAV_LINGOLA";

    /**
     * All methods share the app-wide default preferences file, so these keys must not collide with
     * keys written elsewhere into that file.
     */
    private static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void setIntValue(Context context, final String key, final int value) {
        // commit() writes synchronously on the calling thread, and its returned success flag is
        // ignored here.
        getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    private static int getIntValue(Context context, final String key) {
        // A missing key reads as 0, which lets the counters below start without an explicit
        // initial write.
        return getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static boolean getIsInited(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(KEY_IS_INITED, false);
    }

    /**
     * One-way flag: nothing here sets it back to false.
     */
    public static void setIsInited(Context context) {
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_INITED, true).commit();
    }

    //learn times
    public static void setLearnTimes(Context context) {
        // Read-then-write increment: on a fresh install this reads 0 and stores 1, and each later
        // call adds one.
        int nTemp = getIntValue(context, KEY_LEARN_TIMES);
        setIntValue(context, KEY_LEARN_TIMES, nTemp + 1);
    }

    public static int getLearnTimes(Context context) {
        return getIntValue(context, KEY_LEARN_TIMES);
    }

    //plan b init times
    public static void setPlanBInitTimes(Context context) {
        int nTemp = getIntValue(context, PLAN_B_WORD_LIST_INIT);
        setIntValue(context, PLAN_B_WORD_LIST_INIT, nTemp + 1);
    }

    public static int getPlanBInitTimes(Context context) {
        return getIntValue(context, PLAN_B_WORD_LIST_INIT);
    }

    public static void setPreviewVersion(Context context, String version) {
        getDefaultSharedPreferences(context).edit().putString(PREVIEW_VERSION, version).commit();
    }

    public static String getPreviewVersion(Context context) {
        // Before the first save this returns the string "0" rather than null, and the other
        // version getters do the same.
        return getDefaultSharedPreferences(context).getString(PREVIEW_VERSION, "0");
    }


    public static void setWordListVersion(Context context, String version) {
        getDefaultSharedPreferences(context).edit().putString(WORD_LIST_VERSION, version).commit();
    }

    public static String getWordListVersion(Context context) {
        return getDefaultSharedPreferences(context).getString(WORD_LIST_VERSION, "0");
    }

    public static void setHomeVersion(Context context, String homeVersion) {
        getDefaultSharedPreferences(context).edit().putString(HOME_VERSION, homeVersion).commit();
    }

    public static String getHomeVersion(Context context) {
        return getDefaultSharedPreferences(context).getString(HOME_VERSION, "0");
    }

    public static void setAnswerResultVersion(Context context, String answerResultVersion) {
        getDefaultSharedPreferences(context).edit().putString(ANSWER_RESULT_VERSION, answerResultVersion).commit();
    }

    public static String getAnswerResultVersion(Context context) {
        return getDefaultSharedPreferences(context).getString(ANSWER_RESULT_VERSION, "0");
    }

    /**
     * Unlike the learn and plan B counters, this count is stored as given rather than incremented,
     * so the caller does the arithmetic.
     */
    public static void setWordListTimes(Context context, int times){
        getDefaultSharedPreferences(context).edit().putInt(WORD_LIST_TIMES, times).commit();
    }
    public static int getWordLisTimes(Context context){
        return getDefaultSharedPreferences(context).getInt(WORD_LIST_TIMES, 0);
    }

    /**
     * One-way flag; once set, getHasShowedDlgLingola returns true from then on.
     */
    public static void setHasShowedDlgLingola(Context context){
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_HAS_SHOWED_NAV_LINGOLA, true).commit();
    }

    public static boolean getHasShowedDlgLingola(Context context){
        return getDefaultSharedPreferences(context).getBoolean(KEY_HAS_SHOWED_NAV_LINGOLA, false);
    }

    /**
     * Skips the database write when the stored value already matches. adsType must be non-null,
     * because equals is called on it.
     */
    public static void setUserAdsType(String adsUnitId,String adsType){
        if(adsType.equals(DbViewModel.sharedInstance().getParamValue(adsUnitId)))
            return;

        //update
        DbViewModel.sharedInstance().updateSystemParam(adsUnitId,adsType);
    }

    public static String getUserAdsType(String adsUnitId){
        // A null or empty stored value falls back to DbViewModel.PV_ADS_TYPE_USER_RICH, so an ad
        // unit with no stored type gets that default.
        String s = DbViewModel.sharedInstance().getParamValue(adsUnitId);

        if(TextUtils.isEmpty(s))
            return DbViewModel.PV_ADS_TYPE_USER_RICH;
        else
            return s;
    }
}
