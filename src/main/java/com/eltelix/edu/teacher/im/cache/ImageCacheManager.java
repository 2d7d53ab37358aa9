package com.eltelix.edu.teacher.im.cache;

import android.content.Context;

/**
 * Holds the application context for the chat image cache.
 */
public class ImageCacheManager {

    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }
}
