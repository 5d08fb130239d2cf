/*
 * Fetches remote images in three steps: the shared ImageCacheManager keyed by the URL's hashCode,
 * then two on-disk cache locations from SDCardIO, and finally an HTTP download. setCachedDirType
 * chooses which disk location a download is written to, so it has to be called before loadImage
 * for that call to use it. Only freshly downloaded images are decoded through
 * decodeImageToSuitableSize and added to memory. Disk hits are returned as SDCardIO decodes them.
 */
package com.zalratec.laputa.manager.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalratec.laputa.manager.ImageCacheManager;
import com.zalratec.laputa.util.FileSystemUtil;
import com.zalratec.laputa.util.HttpClient;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;

public class RemoteImageLoaderService {
	/*
	 * 用于使用者设置当没有本地数据时，需要缓存的磁盘路径类型
	 */
	public static final int TYPE_DIR_DAILY = 1;
	public static final int TYPE_DIR_OTHER = 2;
	
	private ImageCacheManager manager = ImageCacheManager.getInstance();
	
	public static final int SUITABLE_BITMAP_WIDTH = 130;
	public static final int SUITABLE_BITMAP_HEIGHT = 160;
	/**
	 * Defaults to TYPE_DIR_OTHER, so downloads go to the general image cache unless a caller picks
	 * the daily folder.
	 */
	private int cachedDirType = TYPE_DIR_OTHER;
	
	public RemoteImageLoaderService(Context context) {

	}
	
	/**
	 * setCachedDirType(int)
	 * 
	 * 由 引用者 进行设置 更新 或 从 固定URL加载 等针对同一图片的不同缓存路径的选择
	 * 
	 * */
	public void setCachedDirType(int cachedDirType) {
		this.cachedDirType = cachedDirType;
	}

	/**
	 * loadImage(String,boolean)
	 * 
	 * 网络图片加载机制实现：
	 * 
	 * 步骤一：尝试从内存缓存器查找
	 * 步骤二：步骤一失败，则尝试从本地缓存目录下查找
	 * 步骤三：步骤二失败且允许下载，则尝试从网上下载图片，如果成功则保存
	 * 
	 * */
	public Bitmap loadImage(String imageURL, boolean isDownloadWhenNotCached) {
		Bitmap resultBitmap = null;
		
		if(imageURL == null) {
			return resultBitmap;
		}
		
		/*
		 * 查询顺序为：1->2->3
		 */
		
		//1.第一步从 内存缓存器 里查找
		resultBitmap = loadFromMemory(imageURL);
			
		//2.第二步从 本地缓存目录 里查找
		if(resultBitmap == null) {
			resultBitmap = loadFromCachedDir(imageURL);
		}
		
		//3.第三步 判断需要从 服务器下载图片	
		if(resultBitmap == null && isDownloadWhenNotCached) {
			String saveToFilePath = null;
			// loadFromCachedDir checks both folders, so a file saved under either type is found on
			// a later call.
			switch(cachedDirType) {
			case TYPE_DIR_OTHER:
					saveToFilePath = SDCardIO.getOtherImageCacheFilePath(imageURL);
				break;
			case TYPE_DIR_DAILY:
				saveToFilePath = SDCardIO.getDailyRecommendCacheImageFilePath(imageURL);
			default:
				break;
			}
			
			boolean success = HttpClient.downloadFile(imageURL, new File(saveToFilePath));
				
			if(success) {//下载成功
				resultBitmap = FileSystemUtil.decodeImageToSuitableSize(saveToFilePath);
	
				int key = imageURL.hashCode();
				manager.add(key,resultBitmap);
			} else {//下载失败
				// After a failed download the target file is deleted, so a partial file is not
				// later read back as a cached image.
				SDCardIO.deleteFileByFilePath(saveToFilePath);
			}
		}
	
		return resultBitmap;
	}
	
	/**
	 * loadFromMemory(String imageURL)
	 * 
	 * @param imageURL
	 * 						图片路径
	 * @return 内存缓存中的图片
	 * 
	 * */
	private Bitmap loadFromMemory(String imageURL) {
		Bitmap resultBitmap = null;
		
		// A blank URL such as "  " skips the memory lookup and gives null here, leaving the disk
		// and download steps to decide.
		if (!TextUtils.isEmpty(imageURL.trim())) {
			int key = imageURL.hashCode();
			resultBitmap = manager.getBitmap(key);
		}
		
		return resultBitmap;
	}
	
	/**
	 * loadFromCachedDir(String imageURL)
	 * 
	 * @param imageURL
	 * 						图片路径
	 * @return 本地缓存下的图片
	 * 
	 * */
	private Bitmap loadFromCachedDir(String imageURL) {
		//尝试从每日推荐缓存文件里加载
		String tempCachedImageFilePath = SDCardIO.getDailyRecommendCacheImageFilePath(imageURL);
		Bitmap resultBitmap = SDCardIO.getBitmapFromCachedFile(tempCachedImageFilePath);
		
		/* 若未找到，则尝试从其它图片缓存目录里查找 */
		if(resultBitmap == null) {
			tempCachedImageFilePath = SDCardIO.getOtherImageCacheFilePath(imageURL);
			resultBitmap =  SDCardIO.getBitmapFromCachedFile(tempCachedImageFilePath);
		}
		
		return resultBitmap;
	}
}
