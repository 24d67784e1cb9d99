/*
 * Scales a bitmap to exact pixel dimensions with filtering, without keeping its aspect ratio.
 */
package com.renletra.learnlanguage.common;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

    /** Scales the bitmap to width x height pixels. */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
