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

/**
 * Ring progress view. It fills the centre disc, draws a back-colour ring over the full sweep, then
 * a front-colour arc for the progress share (0..100).
 */
public class CircleProgressView extends View {

    private int mMaxProgress = 100;
    private int mProgress = 0;
    private int mStrokeWidth = 8;
    private int strokeFrontColor = Color.parseColor("#3FED9C");
    private int strokeBackColor = Color.parseColor("#CFFFE7");
    private int centerColor = Color.TRANSPARENT;

    /**
     * Canvas angles are in degrees, clockwise from three o'clock, so -90 starts at twelve o'clock.
     */
    private int mStartAngle = -90;
    private int mSweepAngle = 360;

    private final RectF mRectF;
    private final Paint mPaint;

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.circleProgressBar, defStyleAttr, 0);

        // Only attributes set in XML are visited; the others keep the initializer values above.
        int attrCount = a.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.circleProgressBar_centerColor:
                    centerColor = a.getColor(attr, Color.TRANSPARENT);
                    break;

                case R.styleable.circleProgressBar_progress:
                    mProgress = a.getInt(attr, 0);
                    break;

                case R.styleable.circleProgressBar_startAngle:
                    mStartAngle = a.getInt(attr, -90);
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
        a.recycle();

        mRectF = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle uses the smaller side and is centred in the view.
        int size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;

        mRectF.left = left + mStrokeWidth / 2f;
        mRectF.top = top + mStrokeWidth / 2f;
        mRectF.right = left + size - mStrokeWidth / 2f;
        mRectF.bottom = top + size - mStrokeWidth / 2f;

        // centre disc
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(centerColor);
        canvas.drawArc(mRectF, 0, 360, true, mPaint);

        // back ring, then the progress arc over it
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(strokeBackColor);
        canvas.drawArc(mRectF, mStartAngle, mSweepAngle, false, mPaint);

        mPaint.setColor(strokeFrontColor);
        canvas.drawArc(mRectF, mStartAngle, (float) mProgress / mMaxProgress * mSweepAngle, false, mPaint);
    }

    /**
     * progress is a share of 100, e.g. 30 draws 108 of 360 degrees.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        this.invalidate();
    }
}
