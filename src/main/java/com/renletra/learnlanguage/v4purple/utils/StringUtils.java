/*
 * Holds string helpers for the v4 screens and a process-wide tap debounce. The debounce's only
 * state is the static time of the last accepted tap. isEmpty delegates to common StringUtil, and
 * upperFirstLetter relies on it for its null and empty check.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.os.SystemClock;

import com.renletra.learnlanguage.common.StringUtil;

/**
 * String helpers of the v4 screens and a tap debounce.
 */
public class StringUtils {

    private static final long MIN_CLICK_INTERVAL = 500;
    // Starts one interval back so the first tap passes however soon after boot it comes.
    private static long sLastClickTime = -MIN_CLICK_INTERVAL;

    public static boolean isEmpty(String str) {
        return StringUtil.isEmpty(str);
    }

    /**
     * First letter in upper case; "" for null or "". Character.toUpperCase also covers letters
     * outside a-z (e.g. Cyrillic, Polish, Turkish).
     */
    public static String upperFirstLetter(String str) {
        if (isEmpty(str)) {
            return "";
        }
        // Only the first char changes; for a one-letter string, substring(1) is empty, so "a"
        // gives "A".
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /** true when at least MIN_CLICK_INTERVAL ms passed since the last accepted tap; that tap becomes the last. */
    public static boolean isNotFastClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime counts from boot and does not follow wall-clock changes. Example: last
        // tap at 1000 ms, a tap at 1300 gives 300 < 500 and is rejected without moving
        // sLastClickTime, so a tap at 1500 still passes.
        if (now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }
}
