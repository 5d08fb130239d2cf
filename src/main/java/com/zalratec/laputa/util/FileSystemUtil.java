package com.zalratec.laputa.util;

import android.graphics.Bitmap;

import com.zalratec.laputa.manager.image.RemoteImageLoaderService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies, folder cleaning and image decoding on the SD card.
 */
public final class FileSystemUtil {

    private FileSystemUtil() {
    }

    /**
     * Copies the stream into the file, making its folder. The caller closes the stream.
     */
    public static boolean copyFile(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
        return true;
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try {
            InputStream in = new FileInputStream(srcPath);
            try {
                return copyFile(in, new File(destPath));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void cleanDir(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                cleanDir(child);
            }
            child.delete();
        }
    }

    /**
     * Decodes an image file scaled down by a power of two until it is no larger than needed
     * for a cover of RemoteImageLoaderService's suitable size. Null when it is no image.
     */
    public static Bitmap decodeImageToSuitableSize(String path) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= RemoteImageLoaderService.SUITABLE_BITMAP_WIDTH
                && options.outHeight / (sampleSize * 2) >= RemoteImageLoaderService.SUITABLE_BITMAP_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return android.graphics.BitmapFactory.decodeFile(path, options);
    }
}
