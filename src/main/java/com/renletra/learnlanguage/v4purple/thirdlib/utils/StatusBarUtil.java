/*
 * Colours an activity's status bar through its window flags and Window.setStatusBarColor, first
 * darkening the colour when an alpha is given.
 */
package com.renletra.learnlanguage.v4purple.thirdlib.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets the colour of an activity's status bar through its window, so it may run before the content
 * view exists.
 */
public class StatusBarUtil {

    /**
     * alpha (0..255) darkens color with that much black; 0 keeps color as given.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        // The window must draw system bar backgrounds for the colour to show, and the
        // translucent-status flag is cleared because it would override the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(calculateStatusColor(color, alpha));
    }

    // e.g. red 200 with alpha 51 (20%) gives 200 * 0.8 = 160.
    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // a is the share of each channel that is kept. For example, alpha 255 gives 0, which is
        // black.
        float a = 1 - alpha / 255f;
        // Adding 0.5 rounds each channel to the nearest integer.
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        // The result is always fully opaque, whatever alpha the input colour had.
        return Color.argb(255, red, green, blue);
    }
}
