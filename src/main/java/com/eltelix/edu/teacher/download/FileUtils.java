package com.eltelix.edu.teacher.download;

import android.os.Environment;

/**
 * Storage checks for downloads.
 */
public class FileUtils {

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
