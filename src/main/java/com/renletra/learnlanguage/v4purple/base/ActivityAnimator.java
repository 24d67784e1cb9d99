/*
 * Keeps one lazily made instance whose single method sets the push_right_in and push_right_out
 * animations for the transition the given activity has just started or finished.
 */
package com.renletra.learnlanguage.v4purple.base;

import android.app.Activity;

import com.renletra.learnlanguage.R;

/**
 * Activity transition helper: applies a pair of slide animations to the current activity switch.
 */
public class ActivityAnimator {

    private static ActivityAnimator activityAnimator;

    public static ActivityAnimator getInstance() {
        if (activityAnimator == null) {
            activityAnimator = new ActivityAnimator();
        }
        return activityAnimator;
    }

    /**
     * The entering activity slides in from the left and the leaving one is pushed out to the right.
     */
    public void PullLeftPushRight(Activity activity) {
        // overridePendingTransition affects only the transition just requested, so call this right
        // after startActivity or finish.
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
