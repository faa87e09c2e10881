package me.welretor.util;

import android.os.Environment;

public class StorageUtils {

    private StorageUtils() {
    }

    /**
     * True when the shared external storage is mounted for writing.
     */
    public static boolean isExternalStorageWriteAvailable() {
        // A read-only mount or any other state gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
