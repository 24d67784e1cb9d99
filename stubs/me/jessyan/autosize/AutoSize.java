// Stand-in for AutoSize: a small working replacement of its density adaptation. The screens are
// designed 360dp wide, so the density becomes screen width / 360 for the activity and the app.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class AutoSize {
    private static final float DESIGN_WIDTH_IN_DP = 360f;

    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        // Always screen width over a fixed 360dp, whereas the real AutoSize takes the design size
        // and the width-or-height basis from AutoSizeConfig.
        float density = activityMetrics.widthPixels / DESIGN_WIDTH_IN_DP;
        float scaledDensity = density * activity.getResources().getConfiguration().fontScale;
        int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        setDensity(activityMetrics, density, scaledDensity, densityDpi);
        setDensity(activity.getApplication().getResources().getDisplayMetrics(), density, scaledDensity, densityDpi);
    }

    private static void setDensity(DisplayMetrics metrics, float density, float scaledDensity, int densityDpi) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }
}
