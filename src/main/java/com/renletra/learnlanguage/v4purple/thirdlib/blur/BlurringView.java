/*
 * Produces a frosted-glass effect. Each onDraw renders the part of another view that lies under
 * this one into a small bitmap, blurs its ARGB pixels with repeated box passes, stretches the
 * bitmap back over this view and paints the overlay colour on top. Nothing is cached, so the whole
 * blur is redone on every draw. This view must be invalidated whenever the view behind it changes.
 */
package com.renletra.learnlanguage.v4purple.thirdlib.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that shows a blurred copy of another view (the part lying under this view) with an
 * overlay colour on top. The copy is drawn at 1/DOWNSAMPLE size, box-blurred and scaled back up.
 */
public class BlurringView extends View {

    private static final int DOWNSAMPLE = 8;
    private static final int BLUR_RADIUS = 2;
    private static final int BLUR_PASSES = 3;

    private View mBlurredView;
    private int mOverlayColor = Color.TRANSPARENT;

    /**
     * Bitmap filtering smooths the 8x upscale instead of showing blocky pixels.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mDstRect = new Rect();
    /**
     * These screen-position arrays are reused across draws, so onDraw allocates no location
     * arrays.
     */
    private final int[] mBlurredLocation = new int[2];
    private final int[] mLocation = new int[2];

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurredView(View blurredView) {
        mBlurredView = blurredView;
        invalidate();
    }

    public void setOverlayColor(int color) {
        mOverlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        if (mBlurredView != null && width > 0 && height > 0) {
            // Math.max keeps the bitmap valid for narrow views. For example, width 1080 gives 135,
            // and width 5 gives 1 instead of 0.
            int smallWidth = Math.max(1, width / DOWNSAMPLE);
            int smallHeight = Math.max(1, height / DOWNSAMPLE);
            Bitmap bitmap = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);

            // Draws the blurred view shifted so that the part under this view lands in the bitmap.
            mBlurredView.getLocationOnScreen(mBlurredLocation);
            getLocationOnScreen(mLocation);
            Canvas smallCanvas = new Canvas(bitmap);
            // Because the scale is set first, the translate below works in full-size pixels,
            // matching the screen offsets.
            smallCanvas.scale((float) smallWidth / width, (float) smallHeight / height);
            // The offset is the blurred view's screen position minus this view's. For example, the
            // blurred view at y 0 and this view at y 300 shift the drawing up by 300, so row 300
            // lands at the bitmap's top.
            smallCanvas.translate(mBlurredLocation[0] - mLocation[0], mBlurredLocation[1] - mLocation[1]);
            mBlurredView.draw(smallCanvas);

            boxBlur(bitmap);

            mDstRect.set(0, 0, width, height);
            canvas.drawBitmap(bitmap, null, mDstRect, mPaint);
            // A bitmap is created and recycled on every draw; none is kept between frames.
            bitmap.recycle();
        }
        // The overlay is painted even when no blurred view is set or the size is zero.
        canvas.drawColor(mOverlayColor);
    }

    /**
     * Blurs the bitmap in place with BLUR_PASSES horizontal and vertical box passes of radius
     * BLUR_RADIUS; edge pixels are repeated past the border.
     */
    private static void boxBlur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            // Rows are blurred from pixels into temp, then columns from temp back into pixels, so
            // after each pair of passes the result is in pixels again.
            blurLines(pixels, temp, w, h, 1, w);
            blurLines(temp, pixels, h, w, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each pixel with its neighbours along one direction. A line has length pixels
     * step apart; consecutive lines start lineStep apart.
     */
    private static void blurLines(int[] src, int[] dst, int length, int lines, int step, int lineStep) {
        // A 5-pixel window for radius 2. Each channel sum uses integer division, so every pass
        // rounds down.
        int count = 2 * BLUR_RADIUS + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                    // Clamping repeats the edge pixel. For example, at i = 0 the window reads
                    // indices 0, 0, 0, 1, 2.
                    int index = Math.min(length - 1, Math.max(0, i + k));
                    int color = src[start + index * step];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make an
                    // opaque alpha negative.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                }
                dst[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
