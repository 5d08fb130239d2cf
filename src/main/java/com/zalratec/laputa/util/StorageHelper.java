/*
 * Gives static access to the platform's external storage directory and its mount state, taken
 * straight from Environment; the class cannot be instantiated.
 */
package com.zalratec.laputa.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the external storage (the SD card) is and whether it can be used.
 */
public final class StorageHelper {

    private StorageHelper() {
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }
}
