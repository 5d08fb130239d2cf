/*
 * Browses external storage and imports the epub files marked through addOperatedBookInfo into the
 * book database. A stack of paths records the route from the storage root: openRootDir resets it
 * to the root, openDir pushes and closeDir pops, each then listing the new top directory into
 * currentDir and passing it to OnScanComplete. submitOperatedBookInfo inserts the marked books not
 * yet in the database, relists the directory and reports how many names were rejected. The stack,
 * directory and marked set are static, so instances share them, and the stack must hold a path
 * before getCurrentDir, isRootDir or closeDir peek it.
 */
package com.zalratec.laputa.client.business.impl;

import android.content.Context;

import com.zalratec.laputa.client.business.INativeBookImportListener;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.model.NativeDirInfo;
import com.zalratec.laputa.model.NativeFileInfo;
import com.zalratec.laputa.util.StorageHelper;
import com.zalratec.laputa.util.StringUtil;
import com.zalratec.laputa.util.ebook.EBookFileUtil;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class LibBookImportManager {

	private static LibBookImportManager sInstance;

	private DatabaseManager mDatabaseManager;

	/**
	 * Receives every scan and import result; each callback is skipped while this is null.
	 */
	private INativeBookImportListener mListener;

	private Context mContext;

	private static Stack<String> dirPathStack = new Stack<String>();
    
	// Current directory info collection.
	private static NativeDirInfo currentDir = new NativeDirInfo();

	/**
	 * Files marked for import, kept across directory changes and cleared by closeDir at the root
	 * or by a submit that reports to a listener; membership relies on NativeFileInfo's equals and
	 * hashCode.
	 */
	private static Set<NativeFileInfo> mOperatedEpubBookSet = new HashSet<NativeFileInfo>();
	
	// External storage root path.
	private static String ROOT_DIR_PATH = StorageHelper
			.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * Lazily created singleton; the context of the first caller is the one kept.
	 */
	public static LibBookImportManager getInstance(Context c){
		if(sInstance == null){
			sInstance = new LibBookImportManager(c);
		}
		return sInstance;
	}

	private LibBookImportManager(Context context) {
		mContext = context;
		if (mDatabaseManager == null) {
			mDatabaseManager = DatabaseManager.getInstance(context);
		}
	}

	public void setNativeBookScanListener(INativeBookImportListener listener) {
		mListener = listener;
	}

	/**
	 * Clears any previous route, so the root becomes the only entry on the stack.
	 */
	public void openRootDir() {
		dirPathStack.clear();
		currentDir.setDirPath(dirPathStack.push(ROOT_DIR_PATH));
		currentDir.setSubFileList(filterDirAndEpubFile(dirPathStack.peek()));// Keep only directories and epub files.
		if (mListener != null) {
			mListener.OnScanComplete(currentDir, false);// return root dir info.
		}
	}

	public void openDir(String seclectedDirPath) {
		if (currentDir == null)
			currentDir = new NativeDirInfo();
		currentDir.setDirPath(dirPathStack.push(seclectedDirPath));
		currentDir.setSubFileList(filterDirAndEpubFile(seclectedDirPath));
		if (mListener != null) {
			mListener.OnScanComplete(currentDir, false);// return current dir info.
		}
	}

	/**
	 * At the root nothing is popped, the marked set is dropped and OnScanComplete gets true with
	 * the unchanged currentDir; below the root the parent path becomes the top and is relisted.
	 */
	public void closeDir() {
		boolean hasReachRooDir = false;
		if (isRootDir()) {
			hasReachRooDir = true;
			mOperatedEpubBookSet.clear();
		} else {
			dirPathStack.pop();
			String upLevelDirPath = dirPathStack.peek();
			if (currentDir == null)
				currentDir = new NativeDirInfo();
			currentDir.setDirPath(upLevelDirPath);
			currentDir.setSubFileList(filterDirAndEpubFile(upLevelDirPath));
		}
		if (mListener != null) {
			mListener.OnScanComplete(currentDir, hasReachRooDir);// return current dir info.
		}
	}
	
	public String getCurrentDir(){
		return dirPathStack.peek();
	}
	
	public boolean isRootDir(){
		// Compares the top of the stack with the storage root path by string equality.
		return getCurrentDir().equals(ROOT_DIR_PATH);	
	}
	
	/**
	 * Subdirectories are always kept, regular files only if isEpubBookFile accepts them; entries
	 * keep the order SDCardIO.openDir returns.
	 */
	private ArrayList<NativeFileInfo> filterDirAndEpubFile(String seclectedDirPath){
		ArrayList<NativeFileInfo> filterFileList = new ArrayList<NativeFileInfo>();
		File[] subFiles = SDCardIO.openDir(seclectedDirPath);
		for (File file : subFiles) {
			if (file.isDirectory()) {// dir
				NativeFileInfo fileInfo = new NativeFileInfo();
				fileInfo.setFileName(file.getName());
				fileInfo.setHasAlreadyImported(false);
				fileInfo.setEpubBook(false);
				fileInfo.setFilePath(file.getAbsolutePath());
				fileInfo.setImportMarked(false);
				filterFileList.add(fileInfo);
			} else {// file
				if (isEpubBookFile(file)) {
					filterFileList.add(buildEpubFileInfo(file));
				}
			}
		}
		return filterFileList;
		
	}

	private boolean isEpubBookFile(File file) {
		boolean result = false;
		if (file == null)
			return result;
		if (!file.isFile())
			return result;
		if (!file.exists())
			return result;
		String fileName = file.getName().trim();
		int index = fileName.lastIndexOf(".");
		if (index != -1) {
			// The extension runs from the last dot and includes it, so "a.b.txt" yields ".txt"; a
			// name without a dot is rejected.
			String extendName = fileName.substring(index);
			result = extendName.equalsIgnoreCase(SDCardIO.getDefineEpubChar());
		} else {
			result = false;
		}
		return result;
	}

	private NativeFileInfo buildEpubFileInfo(File file) {
		NativeFileInfo fileInfo = null;
		if (file == null)
			return fileInfo;
		if (!file.isFile())
			return fileInfo;
		if (!file.exists())
			return fileInfo;
		fileInfo = new NativeFileInfo();
		String fileName = file.getName().trim();
		fileInfo.setEpubBook(true);
		fileInfo.setFileName(fileName);
		// The name is cut as the import cuts it, so "a.b.epub" is looked up as "a.b".
		fileName = SDCardIO.cutFileEpubChars(fileName);
		fileInfo.setFilePath(file.getAbsolutePath());
		// Already-imported status is a database lookup by the cut name, the same name
		// submitOperatedBookInfo stores.
		fileInfo.setHasAlreadyImported(mDatabaseManager.isBookExist(fileName));
		fileInfo.setImportMarked(false);
		return fileInfo;
	}

	public boolean hasMarkImport(NativeFileInfo nativeFileInfo) {
		return mOperatedEpubBookSet.contains(nativeFileInfo);
	}

	public void addOperatedBookInfo(NativeFileInfo fileInfo) {
		mOperatedEpubBookSet.add(fileInfo);
	}

	public void removeOperatedBookInfo(NativeFileInfo fileInfo) {
		mOperatedEpubBookSet.remove(fileInfo);
	}
	
	
	
	/**
	 * Names with illegal characters are skipped and counted as failures; books whose name already
	 * exists are skipped without being counted.
	 */
	public void submitOperatedBookInfo(){
		DatabaseManager mDatabaseManager = DatabaseManager.getInstance(mContext);
		int failedCount = 0;
		for(Iterator<NativeFileInfo> it=mOperatedEpubBookSet.iterator();it.hasNext();){			
		     NativeFileInfo fileInfo=it.next();
		     String bookName = SDCardIO.cutFileEpubChars(fileInfo.getFileName());
		     if(StringUtil.isContainIllegalChars(bookName)){
		    	 failedCount++;
		    	 continue;
		     }
		     String fileAbsolutePath = fileInfo.getFilePath();
		     if(!mDatabaseManager.isBookExist(bookName)){
		    	BookInfo book = new BookInfo();
 				book.setBookName(bookName);
 				book.setBookAuthorName(EBookFileUtil.parseEpubAthorFromEpubFile(fileAbsolutePath));
 				book.setBookDirPath(fileAbsolutePath);
 				book.setBookSourceWebsite("null");//Flag: native file
 				book.setBookDownloadURL("null");
 				book.setBookCoverPath(SDCardIO.getNativeBookCoverImagePath(bookName));
 				book.setIsBookOnShelf(true);//default:on shelf.
 				// Each insert takes one below the current minimum order, read again every time:
 				// with a minimum of 3, two imports get 2 and then 1, below every existing order.
 				book.setBookOrder(DatabaseManager.getInstance(mContext).getMinBookOrder() - 1);
 				mDatabaseManager.insertBook(book);
		     }
		}
		// Relisting refreshes each epub entry's already-imported flag after the inserts.
		currentDir.setSubFileList(filterDirAndEpubFile(getCurrentDir()));
		if(mListener != null){
			mListener.OnSubmitImportBookComplete(currentDir, failedCount);
			// The marked set is cleared only on this path, when a listener is registered.
			mOperatedEpubBookSet.clear();
		}
	}
	
}
