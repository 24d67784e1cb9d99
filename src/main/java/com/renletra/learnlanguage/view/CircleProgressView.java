/*
 * Adds nothing to Circle2ProgressView. Its only constructor passes the inflation context and
 * attributes through, so it can be named in layouts.
 */
package com.renletra.learnlanguage.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The profile's ring of mastered words (0..100): the same view as Circle2ProgressView.
 */
public class CircleProgressView extends Circle2ProgressView {

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
