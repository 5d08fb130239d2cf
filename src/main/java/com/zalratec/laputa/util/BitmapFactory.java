package com.zalratec.laputa.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.zalratec.laputa.manager.memory.MemoryManager;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * A wrapper of the bitmap decoding methods. Decoding uses a temporary buffer
 * which is handed to {@link MemoryManager} afterwards.
 * 
 */
public final class BitmapFactory {

    /**
     * The default buffer size.
     */
    private static final int BUFFER_SIZE = 16 << 10;

    /**
     * Decode a file path into a bitmap. If the specified file name is null, or
     * cannot be decoded into a bitmap, the function will return null.
     * 
     * @param pathName
     *            complete path name for the file to be decoded.
     * @param opts
     *            the options object to use
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeFile(String pathName,
            android.graphics.BitmapFactory.Options opts) {
        // opts may be the caller's own object; after this call its inTempStorage is null whatever
        // it held before.
        opts = prepareBuffer(opts);
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(pathName,
                opts);
        releaseBuffer(opts);
        return bitmap;
    }

    /**
     * Decode a file path into a bitmap. If the specified file name is null, or
     * cannot be decoded into a bitmap, the function will return null.
     * 
     * @param pathName
     *            complete path name for the file to be decoded.
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeFile(String pathName) {
        return decodeFile(pathName, null);
    }

    /**
     * Decode a resource into a bitmap. If the resource cannot be decoded into
     * a bitmap, the function will return null.
     * 
     * @param res
     *            the resources containing the image data
     * @param id
     *            the id of the resource
     * @param opts
     *            the options of {@link android.graphics.BitmapFactory.Options}
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeResource(Resources res, int id,
            android.graphics.BitmapFactory.Options opts) {
        opts = prepareBuffer(opts);
        Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(res, id,
                opts);
        releaseBuffer(opts);
        return bitmap;
    }

    /**
     * Decode a resource into a bitmap. If the resource cannot be decoded into
     * a bitmap, the function will return null.
     * 
     * @param res
     *            the resources containing the image data
     * @param id
     *            the id of the resource
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeResource(Resources res, int id) {
        return decodeResource(res, id, null);
    }

    /**
     * Decode an immutable bitmap from the specified byte array.
     * 
     * @param data
     *            byte array of compressed image data.
     * @param offset
     *            offset into imageData for where the decoder should begin
     *            parsing.
     * @param length
     *            the number of bytes, beginning at offset, to parse.
     * @param opts
     *            null-ok; Options that control downsampling and whether the
     *            image should be completely decoded, or just is size returned.
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length,
            android.graphics.BitmapFactory.Options opts) {
        // This path allocates no temp buffer and releases nothing: opts goes to the platform
        // decoder as given, and may stay null.
        return android.graphics.BitmapFactory.decodeByteArray(data, offset,
                length, opts);
    }

    /**
     * Decode an immutable bitmap from the specified byte array.
     * 
     * @param data
     *            byte array of compressed image data.
     * @param offset
     *            offset into imageData for where the decoder should begin
     *            parsing.
     * @param length
     *            the number of bytes, beginning at offset, to parse.
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return decodeByteArray(data, offset, length, null);
    }

    /**
     * Decode an input stream into a bitmap. The stream's position will be where
     * ever it was after the encoded data was read.
     * 
     * @param is
     *            input stream containing compressed image data.
     * @param outPadding
     *            If not null, return the padding rect for the bitmap if it
     *            exists, otherwise set padding to [-1,-1,-1,-1]. If no bitmap
     *            is returned (null) then padding is unchanged.
     * @param opts
     *            null-ok; Options that control downsampling and whether the
     *            image should be completely decoded, or just is size returned.
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeStream(InputStream is, Rect outPadding,
            android.graphics.BitmapFactory.Options opts) {
        // Decoding reads from the stream's current position and does not reset or close it.
        opts = prepareBuffer(opts);
        Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(is,
                outPadding, opts);
        releaseBuffer(opts);
        return bitmap;
    }

    /**
     * Decode an input stream into a bitmap. The stream's position will be where
     * ever it was after the encoded data was read.
     * 
     * @param is
     *            input stream containing compressed image data.
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeStream(InputStream is) {
        return decodeStream(is, null, null);
    }

    /**
     * Decode a bitmap from the file descriptor.
     * 
     * @param fd
     *            The file descriptor containing the bitmap data to decode
     * @param outPadding
     *            If not null, return the padding rect for the bitmap if it
     *            exists, otherwise set padding to [-1,-1,-1,-1]. If no bitmap
     *            is returned (null) then padding is unchanged.
     * @param opts
     *            null-ok; Options that control downsampling and whether the
     *            image should be completely decoded, or just is size returned.
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd,
            Rect outPadding, android.graphics.BitmapFactory.Options opts) {
        opts = prepareBuffer(opts);
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFileDescriptor(fd,
                outPadding, opts);
        releaseBuffer(opts);
        return bitmap;
    }

    /**
     * Decode a bitmap from the file descriptor.
     * 
     * @param fd
     *            The file descriptor containing the bitmap data to decode
     * @return the resulting decoded bitmap, or null if it could not be decoded.
     */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        return decodeFileDescriptor(fd, null, null);
    }

    /**
     * Prepare bitmap decode buffer.
     * 
     * @param opts
     *            the {@link android.graphics.BitmapFactory.Options}
     * @return by opts the {@link android.graphics.BitmapFactory.Options}
     */
    private static android.graphics.BitmapFactory.Options prepareBuffer(
            android.graphics.BitmapFactory.Options opts) {

        // A null opts is replaced by a fresh Options, so the wrapped decode always receives a
        // non-null object carrying a temp buffer.
        if (null == opts) {
            opts = new android.graphics.BitmapFactory.Options();
        }

        // A buffer the caller already placed in inTempStorage is kept and used, but releaseBuffer
        // later clears it and hands it to MemoryManager all the same.
        if (opts.inTempStorage == null) {
            // 16 << 10 = 16384 bytes (16 KiB) per decode when the caller gave no buffer.
            opts.inTempStorage = new byte[BUFFER_SIZE];
        }

        return opts;
    }

    /**
     * Release bitmap decode buffer.
     * 
     * @param opts
     *            the {@link android.graphics.BitmapFactory.Options}
     */
    private static void releaseBuffer(
            android.graphics.BitmapFactory.Options opts) {
        // Nothing to hand back if no options or no buffer are present.
        if (null == opts || opts.inTempStorage == null) {
            return;
        }
        // release the byte array buffer
        byte[] buffer = opts.inTempStorage;
        // The field is cleared before handing the array on, so the caller's Options no longer
        // holds the array after MemoryManager takes it.
        opts.inTempStorage = null;
        MemoryManager.release(buffer);
    }

    /**
     * Static helpers only; never instantiated.
     */
    private BitmapFactory() {

    }

}
