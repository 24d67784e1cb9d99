/*
 * Logs an event to Logcat and to Firebase Analytics, adding an "A" prefix unless the name already
 * starts with a capital A. For example, "Lesson" becomes "ALesson" and "apple" becomes "Aapple".
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils
{
    public static void logEvent(Context captruedContext,String ParamKey)
    {
        logEvent(captruedContext,ParamKey,null);
    }

    public static void logEvent(Context captruedContext,String ParamKey,Bundle params)
    {
        Log.i("FIREBASE","ParamKey:" + ParamKey);
        if(ParamKey.startsWith("A"))
            FirebaseAnalytics.getInstance(captruedContext).logEvent(ParamKey,params);
        else
            FirebaseAnalytics.getInstance(captruedContext).logEvent("A" + ParamKey,params);
    }
}
