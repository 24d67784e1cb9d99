/*
 * Lets callers force the video view's size. setMeasure stores a width and height in pixels, and
 * onMeasure then reports exactly those instead of VideoView's own sizing.
 */
package com.renletra.learnlanguage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose size is set from outside with setMeasure; until then it measures as a VideoView.
 */
public class CustomVideoView extends VideoView {

    private int mWidth = 0;
    private int mHeight = 0;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect on the next layout pass, so callers follow it with requestLayout.
     */
    public void setMeasure(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be positive. With zero (the initial value) or a negative value,
        // VideoView measures as usual; otherwise the parent's measure specs are ignored entirely.
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
