package com.zalratec.laputa.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * ImageCacheManager is use to cache bitmap
 */
public class ImageCacheManager {

	/**
	 * Static Instance
	 */
	private static ImageCacheManager sInstance;

	/**
	 * TAG for LOG
	 */
	private final String TAG = ImageCacheManager.class.getSimpleName();

	/**
	 * cache bitmap as weak reference
	 */
	static SparseArray<WeakReference<Bitmap>> sCacheImages = new SparseArray<WeakReference<Bitmap>>();

	/** Density Of System */
	private final int mDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;

	/**
	 * Only creation is synchronized. The SparseArray is static and shared by all callers.
	 */
	public static synchronized ImageCacheManager getInstance() {
		if (sInstance == null) {
			sInstance = new ImageCacheManager();
		}

		return sInstance;
	}

	/** Get Bitmap which had been cached */
	public Bitmap getBitmap(int key) {
		Bitmap image = null;
		// Null for a missing key, a cleared reference or a recycled bitmap.
		if (sCacheImages.size() == 0) {
			return null;
		} else {
			if (sCacheImages.get(key) == null) {
				return null;
			} else {
				WeakReference<Bitmap> wb = sCacheImages.get(key);
				if (wb != null && wb.get() != null && !wb.get().isRecycled()) {
					image = wb.get();
				} else {
					image = null;
				}
			}
		}

		return image;
	}

	public WeakReference<Bitmap> getWeakBitmap(int key) {
		return sCacheImages.size() == 0 ? null : sCacheImages.get(key);
	}

	/** Cache Bitmap for Image, Use Path's Hashcode as Key */
	public void add(int key, Bitmap value) {
		// An existing entry is kept even after its reference is cleared. Call remove first to
		// store a new bitmap under the same key.
		if (sCacheImages.get(key) == null) {
			sCacheImages.put(key, new WeakReference<Bitmap>(value));
		}
	}

	/** Remove Cache Bitmap */
	public boolean remove(int key) {
		boolean result = false;
		if (sCacheImages.get(key) != null) {
			sCacheImages.delete(key);
			result = true;
		}
		return result;
	}

	/** Judge The Bitmap Is Usable , Whether It Is Cached Or Saved As File */
	public boolean isImageCacheValid(String path) {
		return isImageCacheValid(SDCardIO.getImageCacheDirPath(), path);
	}

	public boolean isImageCacheValid(String dir, String path) {
		boolean hasCoverImageCached = false;
		boolean hasCoverImageSave = false;
		File coverImageFile = getImageCacheFile(dir, path);
		SparseArray<WeakReference<Bitmap>> imageCacheMap = sCacheImages;
		if (coverImageFile != null) {
			// This key is the hash of the cache file path, not of the source path. loadBitmap keys
			// by the path it decodes, so both agree only when that path is the cache file itself.
			int key = coverImageFile.getPath().hashCode();
			WeakReference<Bitmap> weak = imageCacheMap.get(key);
			if (weak != null) {
				Bitmap b = weak.get();
				if (b != null) {
					hasCoverImageCached = true;
				}
			}
			// The file is checked even when a cached bitmap exists. Either one makes the result
			// true.
			hasCoverImageSave = coverImageFile.exists();

		}

		return hasCoverImageSave || hasCoverImageCached;
	}

	/** Make Sure The Cache Directory Is Build */
	public void ensureCacheDir(String imageCacheDirPath) {
		File cacheDir = new File(imageCacheDirPath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getImageCacheFile(String path) {
		return getImageCacheFile(SDCardIO.getImageCacheDirPath(), path);
	}

	/** Get The Saved Image File */
	public File getImageCacheFile(String imageCacheDirPath, String path) {
		if (!TextUtils.isEmpty(path) && imageCacheDirPath != null) {
			// Creates the directory as a side effect, even when the caller is only checking
			// validity.
			ensureCacheDir(imageCacheDirPath);

			// The file name is the path's hashCode as 8 hex digits. For example, 255 gives
			// "000000ff" and -1 gives "ffffffff". Paths with equal hashes share one file.
			File file = new File(imageCacheDirPath, String.format("%08x", path
					.hashCode()));
			return file;
		} else {
			return null;
		}

	}

	/**
	 * Load Bitmap From Cache Map
	 * If The Bitmap Has Not Been Cached , It Will Be Decoded From File And Cached
	 * @param path The Bitmap' File Path
	 * @return A Bitmap Of The File
	 */
	public Bitmap loadBitmap(String path) {
		Bitmap image = null;
		if (TextUtils.isEmpty(path)) {
			return null;
		} else {
			// No Image In Cache , Do Decode Work Immediately
			int key = path.hashCode();
			SparseArray<WeakReference<Bitmap>> imageCacheMap = sCacheImages;
			WeakReference<Bitmap> weak = imageCacheMap.get(key);
			if (weak != null) {
				image = weak.get();
			}

			// Null here means either never cached or already collected; both cases decode the file
			// again.
			if (image == null) {
				image = decodeBitmapInternal(path, key, imageCacheMap);
			}

		}
		return image;
	}

	private Bitmap decodeBitmapInternal(String path, int key,
			SparseArray<WeakReference<Bitmap>> imageCacheMap) {
		Bitmap image;
		// decodeFile returns null if the file is missing or cannot be decoded. Nothing is cached
		// in that case.
		image = BitmapFactory.decodeFile(path);

		if (image != null) {
			// Tags the bitmap with the system density, so it is drawn at the display's density
			// without rescaling.
			image.setDensity(mDensityDpi);
			WeakReference<Bitmap> weakImage = new WeakReference<Bitmap>(image);
			imageCacheMap.put(key, weakImage);
		}
		return image;
	}

	/** Clear Bitmap Of Cache Map */
	public void clearCache() {
		for (int i = 0; i < sCacheImages.size(); i++) {
			WeakReference<Bitmap> wb = sCacheImages.valueAt(i);
			if (wb != null) {
				// Only the references are cleared; the entries stay in the map. getBitmap then
				// returns null for them, and add will not replace them.
				wb.clear();
			}
		}
		System.gc();

	}

}
