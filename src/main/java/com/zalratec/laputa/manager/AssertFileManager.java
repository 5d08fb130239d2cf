/*
 * Copies the bundled asset pic.png into the cover-image path that SDCardIO derives for the title
 * DEFAULT_BOOK_BIBLE_NAME. A lazily created singleton does the copy and keeps the Context from its
 * first creation.
 */
package com.zalratec.laputa.manager;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalratec.laputa.util.FileSystemUtil;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssertFileManager {
	private static AssertFileManager sInstance;
	private final String TAG = AssertFileManager.class.getSimpleName();
	
	private Context mContext;
	public static final String DEFAULT_BOOK_BIBLE_NAME = "Holy Bible";
	private final String BIBLE_COVER ="pic.png";
	AssertFileManager(Context context) {
		this.mContext = context;
	}
	/**
	 * Only the Context of the first call is kept; later calls return the same instance whatever
	 * Context they pass.
	 */
	public static AssertFileManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AssertFileManager(context);
		}
		return sInstance;
	}
	
	/**
	 * Returns whatever FileSystemUtil.copyFile reports; if opening the asset throws IOException,
	 * the trace is printed and false is returned.
	 */
	public boolean copyDefaultBookCoverToLaputaBookDir(){
		boolean success = false;
		AssetManager am= mContext.getAssets();
		
		InputStream is = null;
		try {
			is = am.open(BIBLE_COVER);
			// The destination path is keyed by DEFAULT_BOOK_BIBLE_NAME, so the same title must be
			// used to locate this cover.
			File destFile = new File(SDCardIO.getNativeBookCoverImagePath(DEFAULT_BOOK_BIBLE_NAME));
			success = FileSystemUtil.copyFile(is, destFile);
			if(is != null){
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	

}
