/*
 * Static helpers whose only shared state is one Random: dp-to-px conversion, null-tolerant
 * conversion of loosely typed values, a random index, and toast display.
 */
package com.renletra.learnlanguage.v4purple.thirdlib.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Random;

/**
 * Small view, conversion and toast helpers.
 */
public class Utility {

    private static final Random RANDOM = new Random();

    /** dp to px; negative values (MATCH_PARENT -1, WRAP_CONTENT -2) are returned as they are. */
    public static int dip2px(Context context, float dpValue) {
        if (dpValue < 0) {
            return (int) dpValue;
        }
        // Adding 0.5 rounds to the nearest pixel, e.g. 3 dp at density 2.75 gives 8.25 + 0.5 =
        // 8.75, which truncates to 8.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** "" for null, else the value's text. */
    public static String getSafeString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean getSafeBoolean(Object value) {
        // Only the text "true", in any letter case, gives true. null and any other text give
        // false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /** 0 when the text is not an int. */
    public static int getSafeInt32(String value) {
        try {
            // A null value throws on trim and is caught too, so null also gives 0. Surrounding
            // spaces are allowed, e.g. " 42 " gives 42.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A random index 0..n-1. */
    public static int getRandomIndex(int n) {
        // n must be above 0, since Random.nextInt throws IllegalArgumentException otherwise.
        return RANDOM.nextInt(n);
    }

    /** gravity 0 keeps the default position; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG. */
    public static void toastMake(Context context, String msg, int gravity, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    /**
     * Shown as a short toast at the default position.
     */
    public static void toastMakeSuccess(Context context, String msg) {
        toastMake(context, msg, 0, Toast.LENGTH_SHORT);
    }

    /**
     * Shown as a short toast at the default position.
     */
    public static void toastMakeError(Context context, String msg) {
        toastMake(context, msg, 0, Toast.LENGTH_SHORT);
    }
}
