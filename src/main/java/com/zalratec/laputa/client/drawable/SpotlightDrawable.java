/*
 * Paints a radial-gradient circle centred on its bounds as the highlight of a selector. The centre
 * colour depends on the pressed state of the parent drawable set through setParent. Each bounds
 * change invalidates the host view, so the light is redrawn wherever the selection moves.
 */
package com.zalratec.laputa.client.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import android.view.View;

/**
 * The highlight of the shelf grid's selector: a warm light that fades out from the centre of the
 * chosen book. It is stronger while the selector it sits in (its parent) is pressed than for a
 * book only selected with the keys.
 */
public class SpotlightDrawable extends Drawable {
    private static final int[] PRESSED = { android.R.attr.state_pressed };

    private final View mView;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mParent;

    /** view is the grid the light is shown in; it is redrawn when the light moves. */
    public SpotlightDrawable(Context context, View view) {
        mView = view;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setParent(Drawable parent) {
        mParent = parent;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Invalidating the whole view, not only this drawable, redraws the light at its new bounds
        // and removes it from the old place.
        mView.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        // Without a parent, the light always uses the unpressed centre colour.
        boolean pressed = mParent != null && StateSet.stateSetMatches(PRESSED, mParent.getState());
        // The radius reaches 8 dp past half the longer side, e.g. bounds of 100 by 60 px at
        // density 2 give 50 + 16 = 66 px.
        float radius = Math.max(b.width(), b.height()) / 2f + 8 * mDensity;
        mPaint.setShader(new RadialGradient(b.exactCenterX(), b.exactCenterY(), radius,
                pressed ? 0xC0FFF3B0 : 0x70FFF3B0, 0x00FFF3B0, Shader.TileMode.CLAMP));
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, mPaint);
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
