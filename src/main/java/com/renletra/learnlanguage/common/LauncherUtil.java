/*
 * Reads the installed version code from the package manager and the screen size from the display
 * metrics.
 */
package com.renletra.learnlanguage.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * App version and screen size.
 */
public class LauncherUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 0 when the app's own package cannot be found.
        return 0;
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, and both values follow the current orientation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
