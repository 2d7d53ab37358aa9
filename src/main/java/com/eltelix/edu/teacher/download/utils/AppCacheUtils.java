/*
 * Stores and reloads one serializable object per string key, each in its own file named from the
 * key's hash code inside a single cache folder. It is a process-wide singleton; read and write
 * failures are printed and reported as a null result or ignored.
 */
package com.eltelix.edu.teacher.download.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in files under the app's cache folder, one file per key.
 */
public class AppCacheUtils {

    private static AppCacheUtils instance;
    private final File mCacheDir;

    private AppCacheUtils(File cacheDir) {
        mCacheDir = cacheDir;
        mCacheDir.mkdirs();
    }

    public static synchronized AppCacheUtils getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton never holds an activity; the folder
            // is fixed by the first call.
            instance = new AppCacheUtils(new File(context.getApplicationContext().getCacheDir(), "AppCacheUtils"));
        }
        return instance;
    }

    private File fileOf(String key) {
        // Masking the hash with 0xffffffffL gives an unsigned file name, e.g. a hash of -1 becomes
        // 4294967295.
        return new File(mCacheDir, String.valueOf(key.hashCode() & 0xffffffffL));
    }

    public void put(String key, Serializable value) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Failures are only printed, so the caller cannot tell that nothing was stored.
            e.printStackTrace();
        }
    }

    /**
     * The object stored under key, or null.
     */
    public Object getAsObject(String key) {
        File file = fileOf(key);
        // A key never stored returns null without opening a stream.
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // A corrupt file or a class that no longer exists also gives null, like a missing key.
            return null;
        }
    }
}
