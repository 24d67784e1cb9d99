/*
 * Custom view that draws progress as a filled pie: a full disc in the back colour, a wedge in the
 * front colour whose angle is progress/max times the sweep, and a stroked ring around both. XML
 * attributes set colours, margin, stroke width, angles and starting progress; setProgress redraws
 * on the UI thread and setProgressNotInUiThread posts the redraw from any thread.
 */
package com.renletra.learnlanguage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renletra.learnlanguage.R;

public class Circle2ProgressView extends View {

    private static final String TAG = "Circle2ProgressBar";

    private int mMaxProgress = 100;
    private int mProgress = 30;
    private int mStrokeWidth = 8;
    private int strokeFrontColor = Color.parseColor("#3FED9C");
    private int strokeBackColor = Color.parseColor("#CFFFE7");
    private int centerColor = Color.TRANSPARENT;

    /**
     * Angles are in degrees clockwise from 3 o'clock, so -90 starts the pie at 12 o'clock.
     */
    private int mStartAngle = -90;
    private int mSweepAngle = 360;          //slide area angle
    private int mCircleMargin = 2;

    private final Context mContext;
    private final RectF mRectF;
    private final Paint mPaint;
    private final Paint mBackgroundPaint;


    public Circle2ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Obtain a typed array of attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.circleProgressBar, defStyleAttr, 0);

        // Extract custom attributes into member variables
        int attrCount = a.getIndexCount();
        // Only attributes actually set in XML are listed, so any left out keeps the field's
        // initial value above rather than its getter's default.
        for (int i = 0; i < attrCount; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.circleProgressBar_centerColor:
                    centerColor = a.getColor(attr, Color.TRANSPARENT);
                    break;

                case R.styleable.circleProgressBar_circleMargin:
                    mCircleMargin = a.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4,
                                    getResources().getDisplayMetrics()));
                    break;

                case R.styleable.circleProgressBar_progress:
                    mProgress = a.getInt(attr, 10);
                    break;

                case R.styleable.circleProgressBar_startAngle:
                    mStartAngle= a.getInt(attr, -90);
                    break;

                case R.styleable.circleProgressBar_strokeBackColor:
                    strokeBackColor = a.getColor(attr, Color.parseColor("#CFFFE7"));
                    break;
                case R.styleable.circleProgressBar_strokeFrontColor:
                    strokeFrontColor = a.getColor(attr, Color.parseColor("#3FED9C"));
                    break;

                case R.styleable.circleProgressBar_strokeWidth:
                    mStrokeWidth = a.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3,
                                    getResources().getDisplayMetrics()));
                    break;

                case R.styleable.circleProgressBar_sweepAngle:
                    mSweepAngle = a.getInt(attr, 360);
                    break;
            }
        }
        // The typed array goes back to the pool once every value is copied into fields.
        a.recycle();

        mContext = context;
        mRectF = new RectF();
        mPaint = new Paint();
        mBackgroundPaint = new Paint();
    }

    public Circle2ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Circle2ProgressView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = this.getWidth();
        int height = this.getHeight();
        int realWidth;
        int realHeight;

        // A non-square view draws in a square of the shorter side, anchored at the top-left: a
        // 300x200 view uses 200x200.
        if (width != height) {
            realWidth = Math.min(width, height);
            realHeight = realWidth;
        } else {
            realWidth = width;
            realHeight = height;
        }

        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(strokeBackColor);

        /* clear view */
        canvas.drawColor(Color.TRANSPARENT);

        /* draw the circle */
        {
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setStyle(Paint.Style.FILL);

            // The disc is inset by half the stroke (integer division) plus the margin: for a 100
            // px square, stroke 8 and margin 2, the rect runs 6 to 94.
            mRectF.left = mStrokeWidth / 2 + mCircleMargin;
            mRectF.top = mStrokeWidth / 2 + mCircleMargin;
            mRectF.right = realWidth - mStrokeWidth / 2 - mCircleMargin;
            mRectF.bottom = realHeight - mStrokeWidth / 2 - mCircleMargin;
            // useCenter true with FILL style draws a solid disc or wedge, not an arc outline.
            canvas.drawArc(mRectF, mStartAngle, mSweepAngle, true, mPaint);

            mPaint.setColor(strokeFrontColor);
            // The wedge is the progress share of the sweep: 30 of 100 over 360 gives 108 degrees
            // clockwise from 12 o'clock; max must be non-zero.
            canvas.drawArc(mRectF, mStartAngle, (float) mProgress / mMaxProgress * mSweepAngle, true, mPaint);
        }

        {
            // The rect grows back out by the margin to 4..96, so the 8 px ring spans 0..8 from
            // each edge and overlaps the disc's outer 2 px; it uses the front colour, the last one
            // set.
            mRectF.left = mRectF.left - (float)mCircleMargin;
            mRectF.top = mRectF.top - (float)mCircleMargin;
            mRectF.right = mRectF.right + (float)mCircleMargin;
            mRectF.bottom = mRectF.bottom + (float)mCircleMargin;
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(mRectF, -90, 360, false, mPaint);
        }
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    /**
     * invalidate must be called on the UI thread.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        this.invalidate();
    }

    /**
     * postInvalidate schedules the redraw on the UI thread, so this setter may be called from a
     * background thread.
     */
    public void setProgressNotInUiThread(int progress) {
        mProgress = progress;
        this.postInvalidate();
    }
}
