/*
 * Wraps a single bitmap as a Drawable whose intrinsic size is the bitmap's own. draw scales the
 * bitmap into the bounds.
 */
package com.zalratec.laputa.client.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap into its bounds without filtering, so a cover shown at its own size costs a
 * single bitmap copy to draw.
 */
public class FastBitmapDrawable extends Drawable {
    private final Bitmap mBitmap;

    public FastBitmapDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // A null Paint applies no filtering and no alpha. Because setAlpha and setColorFilter do
        // nothing, alpha and colour filters set on this drawable have no effect.
        canvas.drawBitmap(mBitmap, null, getBounds(), null);
    }

    @Override
    public int getIntrinsicWidth() {
        // The bitmap is required: a null bitmap throws here, in getIntrinsicHeight and in draw.
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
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
