/*
 * Static registry of activities that are ended in one step. clearActivity finishes them in
 * insertion order and empties the list. References are held until then, and adding the same
 * activity twice keeps it twice.
 */
package com.renletra.learnlanguage.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities of one flow, finished together by clearActivity.
 */
public class ActivityManager {

    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void clearActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
