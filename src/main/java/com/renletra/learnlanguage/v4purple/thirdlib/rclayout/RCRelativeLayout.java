/*
 * Clips a RelativeLayout's background and children to a rounded rectangle by overriding draw.
 * After the clip is restored, it optionally strokes a white border. The clip path is rebuilt on
 * each size change. setStrokeWidth turns the border on with a width above 0 and off with 0 or
 * less. The corner radius is a fixed 10 dp.
 */
package com.renletra.learnlanguage.v4purple.thirdlib.rclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with round corners: its background and children are clipped to a rounded
 * rectangle, and a stroke is drawn along the edge when the stroke width is above 0.
 */
public class RCRelativeLayout extends RelativeLayout {

    private static final float DEFAULT_RADIUS_DP = 10;

    private final Path mClipPath = new Path();
    private final RectF mRectF = new RectF();
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mRadius;
    private int mStrokeWidth = 0;
    /**
     * The border colour is always white.
     */
    private final int mStrokeColor = Color.WHITE;

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // A layout without a background would otherwise skip draw() and lose the clip.
        setWillNotDraw(false);
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        // Redraws at once so the new border width shows without waiting for another change.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRectF.set(0, 0, w, h);
        mClipPath.reset();
        // The path covers exactly the layout's bounds at the current size.
        mClipPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        // The clip is removed before the border is drawn, so the border is painted over the
        // children and is not clipped by the rounded path.
        canvas.restoreToCount(saveCount);

        if (mStrokeWidth > 0) {
            // The stroke is centred on its path, so the rect is inset by half the width to keep it
            // inside the view.
            float half = mStrokeWidth / 2f;
            // The paint is set up on each draw. For example, width 4 insets the border rect by 2
            // px on each side.
            mStrokePaint.setStrokeWidth(mStrokeWidth);
            mStrokePaint.setColor(mStrokeColor);
            canvas.drawRoundRect(half, half, getWidth() - half, getHeight() - half,
                    mRadius, mRadius, mStrokePaint);
        }
    }
}
