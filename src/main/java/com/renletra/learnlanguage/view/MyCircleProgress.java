/*
 * Custom view that draws progress as a dashed ring over a filled centre disc: the whole ring in
 * the back colour, then an arc in the front colour whose angle is progress/max times the sweep.
 * XML attributes set the initial look, and each setter for progress or a colour triggers a redraw;
 * setProgressNotInUiThread posts its redraw so it can run off the UI thread.
 */
package com.renletra.learnlanguage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renletra.learnlanguage.R;

public class MyCircleProgress extends View {

    private static final String TAG = "CircleProgressBar";

    private int mMaxProgress = 100;
    private int mProgress = 30;
    private int mStrokeWidth = 16;
    private int strokeFrontColor = Color.parseColor("#5273C7");
    private int strokeBackColor = Color.parseColor("#E9EFFB");
    private int centerColor = Color.TRANSPARENT;

    /**
     * -180 starts the arc at 9 o'clock, since angles run clockwise from 3 o'clock.
     */
    private int mStartAngle = -180;
    private int mSweepAngle = 360;

    private final Context mContext;
    private final RectF mRectF;
    private final Paint mPaint;
    private final Paint mBackgroundPaint;


    public MyCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Obtain a typed array of attributes
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.MyCircleProgress, defStyleAttr, 0);

        // Extract custom attributes into member variables
        int attrCount = a.getIndexCount();
        // Only attributes present in XML are listed, so any left out keeps the field's initial
        // value; the stroke width fallback is 3 plain pixels because the unit is PX.
        for (int i = 0; i < attrCount; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.MyCircleProgress_mcpCenterColor:
                    centerColor = a.getColor(attr, Color.TRANSPARENT);
                    break;

                case R.styleable.MyCircleProgress_mcpProgress:
                    mProgress = a.getInt(attr, 10);
                    break;

                case R.styleable.MyCircleProgress_mcpStartAngle:
                    mStartAngle = a.getInt(attr, -90);
                    break;

                case R.styleable.MyCircleProgress_mcpStrokeBackColor:
                    strokeBackColor = a.getColor(attr, Color.parseColor("#CFFFE7"));
                    break;
                case R.styleable.MyCircleProgress_mcpStrokeFrontColor:
                    strokeFrontColor = a.getColor(attr, Color.parseColor("#3FED9C"));
                    break;

                case R.styleable.MyCircleProgress_mcpStrokeWidth:
                    mStrokeWidth = a.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 3,
                                    getResources().getDisplayMetrics()));
                    break;

                case R.styleable.MyCircleProgress_mcpSweepAngle:
                    mSweepAngle = a.getInt(attr, 360);
                    break;
            }
        }
        a.recycle();

        mContext = context;
        mRectF = new RectF();
        mPaint = new Paint();
        mBackgroundPaint = new Paint();
    }

    public MyCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleProgress(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = this.getWidth();
        int height = this.getHeight();
        int realWidth;
        int realHeight;

        // Drawing uses a square of the shorter side at the top-left: a 300x200 view draws within
        // 200x200.
        if (width != height) {
            realWidth = Math.min(width, height);
            realHeight = realWidth;
        } else {
            realWidth = width;
            realHeight = height;
        }

        /* draw center circle */
        {
            mBackgroundPaint.setAntiAlias(true);
            mBackgroundPaint.setColor(centerColor);
            mBackgroundPaint.setStyle(Paint.Style.FILL);
            // Disc radius is half the square minus the stroke plus 1: for 200 px and stroke 16
            // that is 85, reaching 1 px under the ring's inner edge at 84 px, so no gap shows.
            canvas.drawCircle(realWidth / 2, realHeight / 2, realWidth / 2 - mStrokeWidth + 1,
                    mBackgroundPaint);
        }

        {
            /* draw circle background */
            mPaint.setAntiAlias(true);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(strokeBackColor);

            /* clear view */
            canvas.drawColor(Color.TRANSPARENT);

            /* draw the circle */

            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            // Dashes are 2 px on and 2 px off; both arcs use this paint, so the front arc is
            // dashed too.
            mPaint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));

            // The arc rect is inset by half the stroke so the stroke stays inside the square:
            // 8..192 for the 200 px example.
            mRectF.left = mStrokeWidth / 2;
            mRectF.top = mStrokeWidth / 2;
            mRectF.right = realWidth - mStrokeWidth / 2;
            mRectF.bottom = realHeight - mStrokeWidth / 2;
            canvas.drawArc(mRectF, mStartAngle, mSweepAngle, false, mPaint);

            mPaint.setColor(strokeFrontColor);
            // Progress 30 of 100 over a 360 sweep gives a 108 degree arc from the start angle; max
            // must be non-zero.
            canvas.drawArc(mRectF, mStartAngle, (float) mProgress / mMaxProgress * mSweepAngle, false, mPaint);
        }
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * Unlike the other setters this does not redraw; the new max applies at the next draw.
     */
    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        this.invalidate();
    }

    /**
     * The string must be a colour Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB";
     * otherwise it throws IllegalArgumentException before the field changes.
     */
    public void setCenterColor(String centerColor) {
        this.centerColor = Color.parseColor(centerColor);
        this.invalidate();
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
        this.invalidate();
    }

    /**
     * Same parsing rule as the string centre colour setter.
     */
    public void setStrokeBackColor(String strokeBackColor) {
        this.strokeBackColor = Color.parseColor(strokeBackColor);
        this.invalidate();
    }

    public void setStrokeFrontColor(String strokeFrontColor) {
        this.strokeFrontColor = Color.parseColor(strokeFrontColor);
        this.invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        mProgress = progress;
        this.postInvalidate();
    }
}
