/*
 * Resets every animation-related property of a view to its neutral value so that a reused view
 * does not keep alpha, scale, translation, rotation or pivot left over from an earlier animation.
 */
package com.renletra.learnlanguage.v4purple.customview.recyclerview.internal;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * The class for the helper of View.
 *
 */
public final class ViewHelper {

    public static void clear(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // The pivot goes back to the measured centre. For example, a 200x100 view gets pivot (100,
        // 50). Before the view is measured both sizes read 0, so the pivot lands at the top-left
        // corner.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        // Clearing the interpolator and start delay on the view's animator stops a later animate()
        // call from inheriting settings from an earlier run.
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(view);
        animate.setInterpolator(null);
        animate.setStartDelay(0);
    }

}
