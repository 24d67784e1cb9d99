/*
 * Checks whether a navigation bar is present or shown on the device.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;

public class ScreenUtils {


    private static final String NAVIGATION = "navigationBarBackground";

    /**
     * Looks through the decor view's direct children for one whose id resource name is
     * "navigationBarBackground".
     */
    public static boolean isNavigationBarExist(Activity activity) {
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                // Ids of -1 (View.NO_ID) are skipped, because getResourceEntryName cannot resolve
                // them.
                if (vp.getChildAt(i).getId() != -1 && NAVIGATION.
                        equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Below API 17 it always returns true; otherwise it reads the global setting
     * "force_fsg_nav_bar", where the default or a value of 0 means the bar is shown.
     */
    public static boolean isXiaoMiNavigationBarShow(Activity act){
        if(Build.VERSION.SDK_INT < 17){
            return true;
        }
        return Settings.Global.getInt(act.getContentResolver(), "force_fsg_nav_bar", 0)==0;
    }
}
