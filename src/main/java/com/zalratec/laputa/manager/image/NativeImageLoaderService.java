/*
 * Loads local book cover bitmaps in two steps: first the shared in-memory ImageCacheManager, then
 * the file on disk. loadImage maps a book name to its cover path through SDCardIO and hands it to
 * loadImageByPath. On a memory miss, loadImageByPath decodes the file and stores the result under
 * the path's hashCode, so the next call for that path is served from memory.
 */
package com.zalratec.laputa.manager.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalratec.laputa.manager.ImageCacheManager;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;

public class NativeImageLoaderService {
	
	ImageCacheManager manager = ImageCacheManager.getInstance();
	
	public NativeImageLoaderService(Context context) {

	}
	
	/**
	 * loadImage
	 * 
	 * 加载本地图片
	 * 
	 * */
	public Bitmap loadImage(String bookName) {
		String imagePath = SDCardIO.getNativeBookCoverImagePath(bookName);
		
		return loadImageByPath(imagePath);
	}

	public Bitmap loadImageByPath(String bookCoverPath) {
		Bitmap resultBitmap = loadFromMemory(bookCoverPath);
		
		if (resultBitmap == null) {
			resultBitmap = loadFromCachedDir(bookCoverPath);
			if (resultBitmap != null) {
				// The key must be built the same way as in loadFromMemory, the path's hashCode, or
				// a stored bitmap would never be found again.
				int key = bookCoverPath.hashCode();
				manager.add(key, resultBitmap);
			}
		}
		
		return resultBitmap;
	}
	
	/**
	 * loadFromMemory
	 * 
	 * 以bookCoverPath为key来查找内存缓存器
	 * 
	 * */
	private Bitmap loadFromMemory(String bookCoverPath) {
		int key = bookCoverPath.hashCode();
		return manager.getBitmap(key);
	}
	
	/**
	 * loadFromCachedDir(String imagePath)
	 * 
	 * 按imagePath查找本地是否存在该图
	 * 
	 * */
	private Bitmap loadFromCachedDir(String imagePath) {
		File imageFile = new File(imagePath);
		
		Bitmap resultBitmap = null;
		// A missing file gives null, which loadImageByPath returns without caching anything.
		if(imageFile.exists()) {
			resultBitmap = BitmapFactory.decodeFile(imagePath);
		}

		return resultBitmap;
	}
	
}
