package com.eltelix.edu.teacher.common;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Disk folder for images the web pages cache, kept within a size limit.
 */
public class H5ImageCacheMgr {

    private static H5ImageCacheMgr instance;

    public static synchronized H5ImageCacheMgr getInstance() {
        if (instance == null) {
            instance = new H5ImageCacheMgr();
        }
        return instance;
    }

    /**
     * Creates the folder (throws when it cannot) and removes the oldest files while the folder
     * holds more than maxSize bytes.
     */
    public void init(File cacheDir, long maxSize) throws IOException {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
