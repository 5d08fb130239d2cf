/*
 * Computes one frame of a timed fade on every draw call. Progress is the time since
 * startTransition divided by the duration, and draw keeps invalidating itself until the end bitmap
 * is fully opaque. Both bitmaps share one Paint, whose alpha is set before each drawBitmap.
 */
package com.zalratec.laputa.client.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Fades from a start bitmap to an end bitmap. Before startTransition it shows the start bitmap,
 * afterwards the end one; with cross-fading enabled the start bitmap fades out while the end one
 * fades in, otherwise the end bitmap only fades in over the start one.
 */
public class CrossFadeDrawable extends Drawable {
    private final Bitmap mStart;
    private Bitmap mEnd;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean mCrossFade;
    /**
     * -1 means no transition has started, so draw shows only the start bitmap.
     */
    private long mStartTime = -1;
    private int mDuration;

    public CrossFadeDrawable(Bitmap start, Bitmap end) {
        mStart = start;
        mEnd = end;
    }

    public void setCrossFadeEnabled(boolean enabled) {
        mCrossFade = enabled;
    }

    public void setEnd(Bitmap end) {
        mEnd = end;
    }

    /** Starts the fade now; it lasts durationMillis milliseconds. */
    public void startTransition(int durationMillis) {
        mDuration = durationMillis;
        mStartTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float done = 0f;
        // Progress runs from 0 to 1, e.g. 150 ms into a 300 ms fade gives 0.5 and alpha (int)(255
        // * 0.5) = 127. A duration of zero or less jumps straight to the end.
        if (mStartTime >= 0) {
            done = mDuration <= 0 ? 1f
                    : Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration);
        }
        // Without an end bitmap, progress is held at 0, so only the start bitmap is drawn and no
        // further frames are requested.
        if (mEnd == null) {
            done = 0f;
        }
        int alpha = (int) (255 * done);
        if (mStart != null && alpha < 255) {
            // With cross-fading, the start bitmap takes the complementary alpha, 255 - 127 = 128
            // in the example. Without it, the start bitmap stays opaque under the end bitmap
            // fading in.
            mPaint.setAlpha(mCrossFade ? 255 - alpha : 255);
            canvas.drawBitmap(mStart, null, getBounds(), mPaint);
        }
        if (alpha > 0) {
            mPaint.setAlpha(alpha);
            canvas.drawBitmap(mEnd, null, getBounds(), mPaint);
        }
        if (mStartTime >= 0 && alpha < 255 && mEnd != null) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The size comes from the start bitmap and falls back to the end one; -1 means the
        // drawable has no intrinsic size.
        Bitmap b = mStart != null ? mStart : mEnd;
        return b == null ? -1 : b.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap b = mStart != null ? mStart : mEnd;
        return b == null ? -1 : b.getHeight();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
