package com.zalratec.laputa.util.ebook;

import android.text.TextUtils;

import java.io.File;

import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;

public class EBookFileUtil {
	private static final String  BOOK_DEFAULT_AUTHOR_NAME = "Unknown";
	
    public static String getDefaultAuthorName() {
    	return BOOK_DEFAULT_AUTHOR_NAME;
    }
    
    /**
     * Parse the author from epub file
     * @param epubFilePath path of the epub file
     * @return the first author's name, the default name if there is none, or null for a null path
     */
	public static String parseEpubAthorFromEpubFile(String epubFilePath) {
		if (epubFilePath == null) {
			return null;
		}

		// The metadata is read from the file at this path before any authors are available.
		Book epubBook = new Book(new ZLPhysicalFile(new File(epubFilePath)));
		epubBook.readMetaInfo();
		// Only the first author is returned, and an empty display name also falls back to
		// "Unknown".
		if (epubBook.authors().size() > 0) {
			String author = epubBook.authors().get(0).DisplayName;

			if (TextUtils.isEmpty(author)) {
				author = getDefaultAuthorName();
			}

			return author;
		} else {
			return getDefaultAuthorName();
		}
	}
}
