/*
 * Checks getCachedCover's two outcomes. With a null path, or a path whose file does not exist, it
 * returns the very default drawable it was given. Once a 200x300 bitmap is saved at the path and
 * the cache entry for that path is deleted, it returns a new drawable scaled to COVER_WIDTH by
 * COVER_HEIGHT.
 */
package com.zalratec.laputa.util.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.zalratec.laputa.client.drawable.FastBitmapDrawable;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EBookImageUtilTest {

    /** Callers tell "no cover" by comparing the result with the default they gave, by reference. */
    @Test
    public void aBookWithoutACoverGetsTheVeryDefaultAndOneWithACoverItsOwnAtCoverSize() {
        FastBitmapDrawable dflt = new FastBitmapDrawable(Bitmap.createBitmap(97, 114, Bitmap.Config.ARGB_8888));
        assertSame(dflt, EBookImageUtil.getCachedCover(null, dflt, null));
        String path = SDCardIO.getNativeBookCoverImagePath("Covered");
        assertSame(dflt, EBookImageUtil.getCachedCover(path, dflt, "http://www.feedbooks.com"));

        SDCardIO.saveBitmapToFile(path, Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        // Clears whatever was kept for this path after the earlier lookup that found no file, so
        // the next call reads the saved bitmap.
        EBookImageUtil.deleteCachedCover(path);
        FastBitmapDrawable cover = EBookImageUtil.getCachedCover(path, dflt, "http://www.feedbooks.com");
        assertNotSame(dflt, cover);
        assertEquals(EBookImageUtil.COVER_WIDTH, cover.getBitmap().getWidth());
        assertEquals(EBookImageUtil.COVER_HEIGHT, cover.getBitmap().getHeight());
    }
}
