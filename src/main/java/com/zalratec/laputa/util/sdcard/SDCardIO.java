/*
 * Builds the app's folder layout on external storage and handles the files in it: a root book
 * folder, one folder per book holding its epub, temp file and cover, a shelves folder, and image
 * cache folders. Each directory getter chains through getLaputaRootPath and calls
 * ensureDirNoMediaFile, so merely asking for a path creates that directory and a .nomedia marker.
 * Other methods scan the root for book folders to build BookInfo entries, copy, delete and rename
 * epub files and folders, and read or write cached bitmaps. The renames check that nothing exists
 * at the target first, and renameBookExternal moves the epub back when the folder rename fails.
 */
package com.zalratec.laputa.util.sdcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.util.FileSystemUtil;
import com.zalratec.laputa.util.StorageHelper;
import com.zalratec.laputa.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 *
 * 这个类是关于SDCard 统一操作方法。
 * 缓存目录结构如下：
 * {@link #LAPUTA_CACHE_DIR_NAME}<br>
 *         |——Import本地导入的EPUB  <hr/>
 *         |——shelves网络下载的EPUB <hr/>
 *         |——Image下载的图片
 *
 */
public class SDCardIO {

    private static String TAG = SDCardIO.class.getSimpleName();
    // 外部SD卡的根路径
    private static final String ROOT_EXTERNAL_STORAGE_PATH = StorageHelper.getExternalStorageDirectory().getPath();
    // epub 存放目录名
    private static final String LAPUTA_CACHE_DIR_NAME = "LaputaBooks";
    // 导入本地书籍存放目录名
    private static final String IMPORT_CACHE_DIR_NAME = "Import";
    // 网上下载的EPUB书籍、图片及PNG存放目录名
    private static final String SHELF_CACHE_DIR_NAME = "shelves";
    // 图片存放根目录
    private static final String IMAGE_CACHE_DIR_NAME = "Image";
    // 每日推荐图片存放文件夹
    private static final String IMAGE_CACHE_DAILY_RECOMMEND_DIR = "DailyImage";
    // 其他图片存放文件夹
    private static final String IMAGE_CACHE_OTHER_DIR = "OtherImage";
    // epub 名字
    private static final String EXPANDED_NAME_EPUB = ".epub";
    // 从epub扩展出来的封面文件名字
    private static final String EXPANDED_NAME_PIC = "pic.png";
    // 不用于系统扫描的图片文件名
    private static final String EXPANDED_NAME_NOMEDIA = ".nomedia";
    // 文件夹的名字
    private static final String FOLDER_NAME_IMPORT = "Import";

    // 书名的集合
    private static ArrayList<String> nameArrayList;
    // 书路径名的集合
    private static ArrayList<String> pathArrayList;

    /**
     * 获取外部存储的根目录路径 ，比如"/sdcard"
     *
     * @return 外部存储根目录路径， 比如"/sdcard"
     */
    public static String getRootStoragePath() {
        // The value is read once when the class loads, from StorageHelper, so a later change of
        // the storage root is not reflected here.
        return ROOT_EXTERNAL_STORAGE_PATH;
    }

    /**
     * 判断Laputa 主目录是否存在
     *
     * @return true：主目录存在，false：主目录不存在
     */
    public static boolean isLaputaRootDirExist() {
        // Only checks existence and, unlike getLaputaRootPath, never creates the folder or its
        // .nomedia file, so it can test for the folder without side effects.
        String targeDirPath = new StringBuilder(ROOT_EXTERNAL_STORAGE_PATH).append(File.separator)
                .append(LAPUTA_CACHE_DIR_NAME).toString();
        File file = new File(targeDirPath);
        return file.exists();
    }
    /**
     * 获取LAPUTA_CACHE_DIR_NAME 主目录的绝对路径。
     *
     * @return LAPUTA_CACHE_DIR_NAME 主目录的绝对路径。
     */
    public static String getLaputaRootPath() {
        String targeDirPath = new StringBuilder(ROOT_EXTERNAL_STORAGE_PATH).append(File.separator)
                .append(LAPUTA_CACHE_DIR_NAME).toString();
        // Every call creates the root folder and its .nomedia file if missing; all the directory
        // getters below build on this path, so they share that side effect.
        ensureDirNoMediaFile(targeDirPath);
        return targeDirPath;
    }

    /**
     * 获取新添加书籍的缓存的主目录
     *
     * @return Laputabooks/shelves/ 这个目录的绝对路径
     */
    public static String getShelfBookCacheDir() {
        // The shelf folder sits directly under the root, e.g. "<root>/LaputaBooks/shelves".
        String targeDirPath = new StringBuilder(getLaputaRootPath()).append(File.separator)
                .append(SHELF_CACHE_DIR_NAME).toString();
        ensureDirNoMediaFile(targeDirPath);
        return targeDirPath;
    }

    /**
     * 获取图片缓存的主目录路径。
     *
     * @return 缓存图片主目录路径。
     */
    public static String getImageCacheDirPath() {
        String targeDirPath = new StringBuilder(getLaputaRootPath()).append(File.separator)
                .append(IMAGE_CACHE_DIR_NAME).toString();
        ensureDirNoMediaFile(targeDirPath);
        return targeDirPath;
    }

    /**
     * 获取每日推荐列表缓存图片的目录路径。
     *
     * @return 每日推荐缓存图片存放的目录路径。
     */
    public static String getDailyRecommendImageCacheDirPath() {
        String targeDirPath = new StringBuilder(getImageCacheDirPath()).append(File.separator)
                .append(IMAGE_CACHE_DAILY_RECOMMEND_DIR).toString();
        ensureDirNoMediaFile(targeDirPath);
        // The daily folder sits under the image folder, "<root>/LaputaBooks/Image/DailyImage", and
        // each level gets its own .nomedia file.
        return targeDirPath;
    }

    /**
     * 获取每日推荐图片存放的缓存路径，图片名是根据图片URL Hash值
     *
     * @param imageURL 每日推荐图片的URL 路径。
     * @return 每日推荐图片存放的缓存路径。
     */
    public static String getDailyRecommendCacheImageFilePath(String imageURL) {
        // The file name is the URL's String.hashCode(), so "a" gives ".../DailyImage/97"; hash
        // codes can be negative, giving names such as "-123", and two URLs with the same hash
        // share one cache file.
        return new StringBuilder(getDailyRecommendImageCacheDirPath()).append(File.separator)
                .append(imageURL.hashCode()).toString();
    }

    /**
     * 获取其他图片存放目录路径。
     *
     * @return 其他图片存放目录路径。
     */
    public static String getOtherImageCachedDirPath() {
        // The returned path ends with a separator, unlike the other directory getters.
        String targeDirPath = new StringBuilder(getImageCacheDirPath()).append(File.separator)
                .append(IMAGE_CACHE_OTHER_DIR).append(File.separator).toString();
        ensureDirNoMediaFile(targeDirPath);
        return targeDirPath;
    }

    /**
     * 获取其他图片存放的缓存路径 图片名是根据图片URL Hash值
     *
     * @param imageURL 图片的URL 路径。
     * @return 图片存放的缓存路径。
     */
    public static String getOtherImageCacheFilePath(String imageURL) {
        return new StringBuilder(getOtherImageCachedDirPath()).append(File.separator)
                .append(imageURL.hashCode()).toString();
    }

    /**
     * 获取在手机存放的LaputaBooks 目录下的具体图书缓存路径。
     *
     * @param bookName 图书名字。
     * @return LaputaBooks 目录下的具体图书缓存路径。
     */
    public static String getNativeBookDir(String bookName) {
        String targetDirPath = new StringBuilder(getLaputaRootPath()).append(File.separator)
                .append(bookName).toString();
        // bookName is used as the folder name as given; the folder and its .nomedia are created on
        // each call, so even building a cover or epub path for a book creates its folder.
        ensureDirNoMediaFile(targetDirPath);
        return targetDirPath;
    }

    /**
     * 获取手机存放的图书封面的工作路径。
     *
     * @param bookName 图书名字。
     * @return 图书封面的工作路径。
     */
    public static String getNativeBookCoverImagePath(String bookName) {
        // The cover always has the fixed name "pic.png" inside the book folder, e.g.
        // "<root>/LaputaBooks/Sea/pic.png".
        return new StringBuilder(getNativeBookDir(bookName)).append(File.separator)
                .append(EXPANDED_NAME_PIC).toString();
    }

    /**
     * 获取手机存放的图书的EPUB 格式的工作路径。
     *
     * @param bookName 图书名字。
     * @return 图书的EPUB 格式的工作路径。
     */
    public static String getNativeBookEpubFilePath(String bookName) {
        // Example: for "Sea" this gives "<root>/LaputaBooks/Sea/Sea.epub"; isImportBook relies on
        // this repeated "/Sea/Sea" pattern.
        return new StringBuilder(getNativeBookDir(bookName)).append(File.separator)
                .append(bookName).append(EXPANDED_NAME_EPUB).toString();
    }

    /**
     * 获取手机存放的图书的临时文件路径。
     *
     * @param bookName 图书名字。
     * @return 图书的临时文件路径
     */
    public static String getNativeBookTempEpubFilePath(String bookName) {
        // The temp file sits beside the epub with ".tmp" in place of ".epub", e.g.
        // "<root>/LaputaBooks/Sea/Sea.tmp".
        return new StringBuilder(getNativeBookDir(bookName)).append(File.separator)
                .append(bookName).append(".tmp").toString();
    }

    /**
     * 从缓存文件中获取图片
     *
     * @param cachedFilePath 获取图片缓存文件的绝对路径。
     * @return 返回缓存图片的{@link Bitmap} 对象；
     * null：图片文件不存在
     */
    public static Bitmap getBitmapFromCachedFile(String cachedFilePath) {
        Bitmap resultBitmap = null;
        try {
            File file = new File(cachedFilePath);
            // Returns null both when the file is missing and when BitmapFactory cannot decode it;
            // any exception, such as one from a null path, is swallowed and also gives null.
            if (file.exists()) {
                resultBitmap = BitmapFactory.decodeFile(cachedFilePath);
            }
        } catch (Exception e) {
        }
        return resultBitmap;
    }

    /**
     * 保证Laputa 主目录存在，不存在才创建。
     */
    public void ensureLaputaRootDir() {
        // Instance method, unlike the rest; getLaputaRootPath already creates the folder, so the
        // ensureDir call only confirms it.
        String dirPath = getLaputaRootPath();
        ensureDir(dirPath);
    }

    /**
     * 保证dirAbsolutePath参数路径存在，若已存在，不需要再创建。
     *
     * @param dirAbsolutePath 目录的绝对路径。
     * @return true：确保目录存在。false：目录创建失败或者目录不能被创建。
     */
    public static boolean ensureDir(String dirAbsolutePath) {
        File file = new File(dirAbsolutePath);
        boolean result = true;
        // mkdirs also creates any missing parent folders; a path that already exists returns true
        // without further checks.
        if (!file.exists()) {
            result = file.mkdirs();
        }
        return result;
    }

    /**
     * 保证fileAbsolutePath 参数文件路径存在，且文件存在，若不存在即创建具体文件
     *
     * @param fileAbsolutePath 文件的全路径
     * @return true：确保文件存在。false：文件创建失败或者文件不能被创建。
     */
    public static boolean ensureFile(String fileAbsolutePath) {
        boolean result = false;
        File file = new File(fileAbsolutePath);
        // Parent folders are not created here; if createNewFile throws, the stack trace is printed
        // and false is returned, while an existing path returns true.
        if (!file.exists()) {
            try {
                result = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Creates the folder, then an empty .nomedia file inside it, which tells the Android media
     * scanner to skip the folder so cached covers and images stay out of galleries. Returns true
     * only when the folder exists and the marker either existed or was just created.
     */
    public static boolean ensureDirNoMediaFile(String dirAbsolutePath) {
        boolean result = false;
        if (ensureDir(dirAbsolutePath)) {
            File noMediaFile = new File(dirAbsolutePath, EXPANDED_NAME_NOMEDIA);
            if (noMediaFile.exists()) {
                result = true;
            } else {
                try {
                    result = noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    public static ArrayList<String> getNameList() {
        return nameArrayList;
    }

    public static ArrayList<String> getPathList() {
        return pathArrayList;
    }

    // 判断LaputaBooks下的文件夹是不是图书，通过文件夹中是否含有epub文件来进行判断
    private static boolean isEpubBookDir(String dirPath) {
        boolean flag = false;
        // Any path containing "Import" anywhere is rejected, including a book folder whose name
        // contains that text, so the import folder is never listed as a shelf book.
        if (dirPath.contains(FOLDER_NAME_IMPORT)) {
            flag = false;
        } else {
            File file = new File(dirPath);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // Only exact ".epub" or ".EPUB" endings count here, while sEpubFileFilter
                    // lowercases the path first and so also accepts mixed case such as ".Epub";
                    // the first match returns at once.
                    if (files[i].getName().endsWith(EXPANDED_NAME_EPUB) ||
                        (files[i].getName().endsWith(".EPUB"))) {
                        return true;
                    }
                }
            }
        }
        return flag;
    }

    private static FileFilter sEpubFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Lowercases the whole absolute path, so the test ignores case; a directory whose name
            // ends in ".epub" also passes.
            return pathname.getAbsolutePath().toLowerCase().endsWith(EXPANDED_NAME_EPUB);
        }
    };

    /**
     * 过滤获取某路径下满足要求的Epub文件路径。
     *
     * @param dir 需要过滤的文件目录绝对路径
     * @return 文件有效，返回文件数组；文件无效，返回null。
     */
    public static File[] filterEpubFiles(String dir) {
        File file = new File(dir);
        // listFiles returns null when the path is not a readable directory, so callers must check
        // for null.
        return file.listFiles(sEpubFileFilter);
    }

    /**
     * 扫描搜索存在EPUB的图书文件夹
     *
     * @param filePath 扫描路径
     * @return ArrayList<BOOK>
     */
    public static ArrayList<BookInfo> searchFiles(String filePath) {
        ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        // Only direct children are checked, not deeper folders; a null listing for a missing or
        // unreadable path gives an empty list.
        File localFile = new File(filePath + "/");
        File[] files = localFile.listFiles();
        if (files != null) {
            int len = files.length;
            for (int i = 0; i < len; i++) {
                if (isEpubBookDir(files[i].getPath())) {
                    BookInfo book = new BookInfo();
                    String bookName = files[i].getName();
                    book.setBookName(bookName);
                    // Paths are always built under the Laputa root from the folder name, whatever
                    // filePath was scanned, and building them creates the book folder and .nomedia
                    // if missing.
                    book.setBookDirPath(getNativeBookEpubFilePath(bookName));
                    book.setBookCoverPath(getNativeBookCoverImagePath(bookName));
                    book.setBookCoverDownloadURL(null);
                    book.setIsBookOnShelf(true);
                    book.setBookType(BookInfo.BookType.TYPE_EPUB);
                    // 导入的书籍书源网站填成"http://www.feedbooks.com"
                    book.setBookSourceWebsite("http://www.feedbooks.com");
                    books.add(book);
                }
            }
        }
        return books;
    }

    /**
     * 删除目标文件或目录
     *
     * @param filePath 要删除的文件或目录的全路径
     * @return true：删除操作成功；false：删除操作失败
     */
    public static boolean deleteFileByFilePath(String filePath) {
        boolean success = true;
        File deletefile = new File(filePath);
        // Only direct children are removed, each with File.delete, so a child folder that still
        // has content is not deleted, success turns false, and the parent delete fails as well. A
        // path that does not exist matches neither branch and returns true.
        if (deletefile.isDirectory()) {
            File[] fileChildren = deletefile.listFiles();
            for (int i = 0; i < fileChildren.length; i++) {
                File chileFile = fileChildren[i];
                if (chileFile.exists()) {
                    boolean result = chileFile.delete();
                    if (!result) {
                        success = false;
                    }
                }
            }
            boolean result = deletefile.delete();
            if (!result) {
                success = false;
            }
        } else if (deletefile.isFile()) {
            if (deletefile.exists()) {
                boolean result = deletefile.delete();
                if (!result) {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * 创建srcPath 到destPath 的拷贝。
     *
     * @param srcPath 被拷贝的文件路径。
     * @param destPath 拷贝的目的路径。
     * @return 拷贝是否成功
     */
    public static boolean copyFile(String srcPath, String destPath) {
        return FileSystemUtil.copyFile(srcPath, destPath);
    }

    /**
     * 判断SDCard是否已经准备就绪，能否访问。
     *
     * @return true：SDCard 能够访问；false:SDCard 不能访问，可能被拔出，或者当前插在PC上。
     */
    public static boolean isSDCardPrepared() {
        boolean result = true;
        // Any state other than MEDIA_MOUNTED, including read-only mounting, counts as not ready.
        if (!Environment.MEDIA_MOUNTED.equals(StorageHelper.getExternalStorageState())) {
            result = false;
        }
        return result;
    }

    /**
     * 覆盖拷贝同名书籍Epub文件
     *
     * @param sameBookName 要同名覆盖的书籍名
     * @return 拷贝是否成功
     */
    public static boolean copyAndOverwriteEpubBook(String sameBookName) {

        // False for a null name or when the copy below fails.
        boolean success = true;
        if (sameBookName == null) {
            success = false;
        }

        File fileEpub = new File(getLaputaRootPath() + File.separator + sameBookName + File.separator + sameBookName
                + EXPANDED_NAME_EPUB);
        File fileImage = new File(getLaputaRootPath() + File.separator + sameBookName + File.separator
                + EXPANDED_NAME_PIC);
        File fileNoMedia = new File(getLaputaRootPath() + File.separator + sameBookName + File.separator
                + EXPANDED_NAME_NOMEDIA);

        // The old epub, cover and .nomedia in the book folder are deleted first, and their delete
        // results are ignored. Example for "Sea": "<root>/LaputaBooks/Import/Sea.epub" is then
        // copied to "<root>/LaputaBooks/Sea/Sea.epub".
        if (fileEpub.exists()) {
            fileEpub.delete();
        }

        if (fileImage.exists()) {
            fileImage.delete();
        }

        if (fileNoMedia.exists()) {
            fileNoMedia.delete();
        }
        if (!copyFile(getLaputaRootPath() + File.separator + FOLDER_NAME_IMPORT +
                File.separator + sameBookName + EXPANDED_NAME_EPUB, getLaputaRootPath()
                + File.separator + sameBookName + File.separator + sameBookName + EXPANDED_NAME_EPUB)) {
            success = false;
        }
        return success;
    }

    /**
     * 开通目标路径下文件夹
     *
     * @param dirAbsolutePath 目标文件夹绝对路径
     * @return 多目录或文件数组
     */
    public static File[] openDir(String dirAbsolutePath) {
        File[] files = null;
        File file = new File(dirAbsolutePath);
        // Returns null for a missing path or a plain file; listFiles itself can also return null
        // on an I/O error.
        if (file.isDirectory()) {
            files = file.listFiles();
        }
        return files;
    }

    /**
     * 去掉文件名称中最后一个点号开始的字符，但保留横(-)与下划线(_)。
     *
     * @param originalFileName 原文件名，如abc-e_f.g.txt
     * @return 返回处理后的文件名，如"abc-e_f.g"
     */
    public static String cutFileEpubChars(String originalFileName) {
        String cutName = null;
        if (originalFileName == null) {
            cutName = null;
        } else {
            // 首先去掉空格
            String name = originalFileName.trim();
            // Example: " Sea.v2.epub " is trimmed to "Sea.v2.epub", the last dot is at index 6,
            // giving "Sea.v2"; a name with no dot is returned trimmed, and ".nomedia" becomes an
            // empty string.
            int index = name.lastIndexOf(".");
            if (index != -1) {
                // 如果有最后一个点号，将它和它后面的字符删掉
                cutName = name.substring(0, index);
            } else {
                cutName = name;
            }
        }
        return cutName;
    }

    /**
     * getFileNameDotChars 取得文件名称中最后一个点号开始的字符(包括点号)
     *
     * @param originalFileName 原文件名称
     * @return 中划线与下划线保留
     */
    public static String getFileNameDotChars(String originalFileName) {
        String cutName = null;
        if (originalFileName == null) {
            cutName = null;
        } else {
            // 首先去掉空格
            String name = originalFileName.trim();
            // Example: "Sea.epub" gives ".epub"; when there is no dot, the whole trimmed name is
            // returned rather than an empty string, so a comparison with getDefineEpubChar does
            // not match for names without an extension.
            int index = name.lastIndexOf(".");
            if (index != -1) {
                // 如果有最后一个点号，只保留它和它后面的字符
                cutName = name.substring(index);
            } else {
                cutName = name;
            }
        }
        return cutName;
    }

    /**
     * getDefineEpubChar 获得定义的epub 部分。
     *
     * @return 返回定义的epub 部分
     */
    public static String getDefineEpubChar() {
        return EXPANDED_NAME_EPUB;
    }

    /**
     * 文件重命名
     *
     * @param oldFilePath 原来的文件路径
     * @param newFilePath 想更改后的文件路径
     * @return true，重命名成功，false重命名失败
     */
    public static boolean renameFile(String oldFilePath, String newFilePath) {
        // 老的文件路径
        File oldFile = new File(oldFilePath);
        // 新的文件路径
        File newFile = new File(newFilePath);
        // File.renameTo signals failure only through its false return, for example when the source
        // is missing, never through an exception.
        return oldFile.renameTo(newFile);
    }

    /**
     * 判断路径下的文件是否存在
     *
     * @param filePath 要查看的文件路径
     * @return true表示文件存在，false表示文件不存在
     */
    public static boolean fileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 把位图bm按照路径filePath保存到SDcard卡上
     *
     * @param filePath 文件路径
     * @param bitmap Bitmap对象
     * @return true，保存成功；false，保存失败
     */
    public static boolean saveBitmapToFile(String filePath, Bitmap bitmap) {
        File myCaptureFile = new File(filePath);
        boolean result = false;
        try {
            // The parent folder must already exist; otherwise FileOutputStream throws
            // FileNotFoundException and false is returned.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            try {
                // PNG is lossless, so Bitmap.compress ignores the quality value 80; the finally
                // block closes the stream even when compress or flush throws, and result turns
                // true only when all steps finish without an exception.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * 删除一个文件
     *
     * @param filePath 要删除的文件路径
     * @return true删除成功，false 删除失败
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        boolean result = false;
        // A missing file returns false, unlike deleteFileByFilePath, which returns true for a
        // missing path.
        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }

    /**
     * 在手机上为 一本新添加的图书重命名，XXX_文件夹名和XXX.epub文件名称都重命名。
     *
     * @param oldName 原来的名称
     * @param newName 更新后的名称
     * @return true为重命名成功，false为重命名失败
     */
    public static boolean renameBookFolderAndFile(String oldName, String newName) {
        boolean epubRenamed = false;
        boolean folderRenamed = false;
        try {
            // getNativeBookDir(oldName) creates the old folder and its .nomedia when missing. The
            // epub is renamed inside the old folder first, then the folder itself, so a failed
            // folder rename leaves the epub already under its new name.
            File epubFile = new File(getNativeBookDir(oldName) + File.separator + oldName +
                    EXPANDED_NAME_EPUB);
            epubRenamed = epubFile.renameTo(new File(getNativeBookDir(oldName)
                    + File.separator + newName + EXPANDED_NAME_EPUB));
            File bookFolderFile = new File(getLaputaRootPath() + File.separator + oldName);
            folderRenamed = bookFolderFile.renameTo(new File(getLaputaRootPath()
                    + File.separator + newName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epubRenamed && folderRenamed;
    }

    /**
     * 在外部存储中为 一本新添加的图书重命名，XXX_文件夹名和XXX.epub文件名称都重命名。
     *
     * @param oldName 旧名称
     * @param oldBookFilePath 旧路径名称
     * @param newName 新名称
     * @return true，重命名成功，false，重命名失败
     */
    public static boolean renameBookExternal(String oldName, String oldBookFilePath, String newName) {
        // Names that StringUtil rejects return false before anything on disk is touched.
        if (StringUtil.isContainIlligalCharsForExternalFile(newName)) {
            return false;
        }
        File oldEpubFile = new File(oldBookFilePath);
        // The new epub keeps the old file's directory, and only its file name changes; see
        // getNewFilePathFromPath.
        File newEpubFile = new File(getNewFilePathFromPath(oldBookFilePath, newName));

        // 旧EPUB文件所在文件夹
        File oldEpubFolder = new File(getLaputaRootPath() + File.separator + oldName);
        // 新EPUB文件所在文件夹
        File newEpubFolder = new File(getLaputaRootPath() + File.separator + newName);

        boolean isNewEpubFileExist = newEpubFile.exists();
        boolean isNewEpubFolderExist = newEpubFolder.exists();
        // An existing target epub or folder makes the method refuse, so nothing is overwritten.
        if (isNewEpubFileExist) {
            return false;
        }
        if (isNewEpubFolderExist) {
            return false;
        }
        // When oldBookFilePath lies inside the old folder, the epub is first renamed in place and
        // then carried along by the folder rename.
        boolean epubRenamed = oldEpubFile.renameTo(newEpubFile);
        boolean folderRenamed = oldEpubFolder.renameTo(newEpubFolder);
        // A folder that kept its name keeps the book's files, and the epub takes its old name back.
        if (!folderRenamed) {
            if (epubRenamed) {
                newEpubFile.renameTo(oldEpubFile);
            }
            return false;
        }
        FileSystemUtil.cleanDir(oldEpubFolder);
        // Deletes the old folder only if it is still present after the folder rename.
        if (oldEpubFolder.exists()) {
            oldEpubFolder.delete();
        }
        return epubRenamed && folderRenamed;
    }

    /**
     * 根据旧文件路径和新的书名，生成同一目录下新的EPUB文件路径。
     *
     * @param filePath 旧路径名称
     * @param newBookName 新的名称
     * @return 新的EPUB文件路径；filePath为null时返回null
     */
    public static String getNewFilePathFromPath(String filePath, String newBookName) {
        String newFilePath = null;
        if (filePath == null) {
            newFilePath = null;
        } else {
            newFilePath = "";
            // Example: "/sdcard/LaputaBooks/Sea/Sea.epub" splits into "", "sdcard", "LaputaBooks",
            // "Sea" and "Sea.epub"; empty segments are skipped, the last segment is dropped, and
            // each kept one is prefixed with a separator, giving "/sdcard/LaputaBooks/Sea/" plus
            // the new name and ".epub". The limit 100 caps the number of segments, leaving any
            // remainder in the last one.
            String[] pathSegments = filePath.split("/", 100);

            // A path with no "/" splits into one segment and returns "" rather than null;
            // String.split never returns null.
            if (pathSegments == null || pathSegments.length < 2) {
                return newFilePath;
            }

            for (int i = 0; i < pathSegments.length - 1; i++) {
                String segment = pathSegments[i];
                if (!TextUtils.isEmpty(segment)) {
                    // Each kept segment gets a leading separator, so the result always starts with
                    // one: a relative "books/Sea.epub" becomes "/books/New.epub", and doubled
                    // slashes collapse into one.
                    newFilePath = newFilePath + File.separator;
                    newFilePath = newFilePath + pathSegments[i];
                }
            }
            newFilePath = newFilePath + File.separator;
            newFilePath = newFilePath + newBookName;
            newFilePath = newFilePath + EXPANDED_NAME_EPUB;
        }
        return newFilePath;
    }

    /**
     * 用来判断一本书籍是否是导入书籍
     *
     * @param epubFilePath 书籍的epub 文件路径
     * @param bookName 书籍的名称
     * @return true为导入书籍，false非导入书籍
     */
    public static boolean isImportBook(String epubFilePath, String bookName) {
        // Example with bookName "Sea": "<root>/LaputaBooks/Sea/Sea.epub" contains "/Sea/Sea" and
        // gives false, while "<root>/LaputaBooks/Import/Sea.epub" does not and gives true. A null
        // path throws NullPointerException.
        return !epubFilePath.contains(File.separator + bookName
                + File.separator + bookName);
    }
}
