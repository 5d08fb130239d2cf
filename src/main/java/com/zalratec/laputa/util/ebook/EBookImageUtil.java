/*
 * Produces shelf-sized cover bitmaps. getCachedCover looks a cover up in ImageCacheManager by the
 * hash of its path and falls back to reading the file through SDCardIO. It fits any bitmap of the
 * wrong size before caching it. fit scales a bitmap proportionally into a fixed canvas, either
 * centred on a transparent ground or standing on the bottom of a white one.
 */
package com.zalratec.laputa.util.ebook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.zalratec.laputa.client.drawable.FastBitmapDrawable;
import com.zalratec.laputa.manager.ImageCacheManager;
import com.zalratec.laputa.util.sdcard.SDCardIO;

/**
 * Book covers: their size on the shelf, and the covers read from LaputaBooks/&lt;name&gt;/pic.png,
 * fitted to that size and kept in the shared image cache under their path.
 */
public class EBookImageUtil {
    /** Size in pixels of a cover on the shelf. */
    public static final int COVER_WIDTH = 97;
    public static final int COVER_HEIGHT = 114;

    /**
     * Returns the cover stored at coverPath, fitted to COVER_WIDTH x COVER_HEIGHT. A book without a
     * readable cover gets defaultCover itself, so callers may compare the result with it by
     * reference. Covers of every source site are fitted alike; bookSource does not change the
     * result.
     */
    public static FastBitmapDrawable getCachedCover(String coverPath, FastBitmapDrawable defaultCover,
            String bookSource) {
        if (TextUtils.isEmpty(coverPath)) {
            return defaultCover;
        }
        ImageCacheManager cache = ImageCacheManager.getInstance();
        // The key is the path's hashCode, so deleteCachedCover removes the same entry.
        int key = coverPath.hashCode();
        Bitmap cover = cache.getBitmap(key);
        // A cached bitmap of another size is refitted and its entry replaced with the fitted one.
        if (cover == null || cover.getWidth() != COVER_WIDTH || cover.getHeight() != COVER_HEIGHT) {
            Bitmap source = cover != null ? cover : SDCardIO.getBitmapFromCachedFile(coverPath);
            if (source == null) {
                return defaultCover;
            }
            cover = createBookCover(source, COVER_WIDTH, COVER_HEIGHT);
            cache.remove(key);
            cache.add(key, cover);
        }
        return new FastBitmapDrawable(cover);
    }

    /** Drops the cached cover of coverPath, so the next getCachedCover reads the file again. */
    public static void deleteCachedCover(String coverPath) {
        if (coverPath != null) {
            ImageCacheManager.getInstance().remove(coverPath.hashCode());
        }
    }

    /**
     * Fits bitmap into a width x height cover, keeping its proportions and centring it; a bitmap
     * that already has that size is returned as it is.
     */
    public static Bitmap createBookCover(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            // The same instance comes back, so a file already at cover size is cached just as it
            // was decoded.
            return bitmap;
        }
        return fit(bitmap, width, height, false, Color.TRANSPARENT);
    }

    /**
     * Fits a small cover into the shelf's cover size on a white ground, standing on the bottom
     * edge, so the white stays above it.
     */
    public static Bitmap createBookCoverWithTopWhite(Bitmap bitmap) {
        return fit(bitmap, COVER_WIDTH, COVER_HEIGHT, true, Color.WHITE);
    }

    private static Bitmap fit(Bitmap bitmap, int width, int height, boolean onBottom, int ground) {
        // The smaller ratio wins, so the whole image fits. A 200 x 100 bitmap in 97 x 114 gives
        // scale 0.485, w = 97, h = round(48.5) = 49, left 0 and top (114 - 49) / 2 = 32, or 65
        // when it stands on the bottom. Smaller bitmaps are scaled up the same way.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        int left = (width - w) / 2;
        int top = onBottom ? height - h : (height - h) / 2;
        Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cover);
        // The ground fills the margins the scaled image leaves; transparent leaves them clear.
        canvas.drawColor(ground);
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return cover;
    }
}
