/*
 * Creates animators that change a view's layout height frame by frame.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class LayoutAnimator {

    /**
     * Returns the animator without starting it; the caller sets the duration and calls start, and
     * for example 0 to 200 grows the view from 0 to 200 px.
     */
    public static Animator ofHeight(View view, int start, int end) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new LayoutHeightUpdateListener(view));
        return animator;
    }

    public static class LayoutHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View _view;

        public LayoutHeightUpdateListener(View view) {
            _view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final ViewGroup.LayoutParams layoutParams = _view.getLayoutParams();
            layoutParams.height = (Integer) animation.getAnimatedValue();
            _view.setLayoutParams(layoutParams);
        }
    }
}
