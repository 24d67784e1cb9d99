/*
 * Clips all of the view's drawing, background included, to a rounded rectangle by overriding draw
 * rather than onDraw. The clip path is rebuilt on every size change and reused for every frame.
 */
package com.renletra.learnlanguage.v4purple.thirdlib.rclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with round corners: its background and image are clipped to a rounded rectangle.
 */
public class RCImageView extends ImageView {

    private static final float DEFAULT_RADIUS_DP = 10;

    private final Path mClipPath = new Path();
    private final RectF mRectF = new RectF();

    private float mRadius;

    public RCImageView(Context context) {
        this(context, null);
    }

    public RCImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A fixed 10 dp radius in pixels, e.g. 27.5 px at density 2.75.
        mRadius = DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRectF.set(0, 0, w, h);
        mClipPath.reset();
        // The path covers exactly the view's bounds at the current size, with the same radius on
        // every corner.
        mClipPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restoreToCount confine the clip to this view's own drawing, so the parent's
        // later drawing is not clipped.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
