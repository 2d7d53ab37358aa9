// Stand-in for Baidu push: no push cloud here; the tags are kept in the "baidu_push" preferences.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
    private static final String TAGS = "tags";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(prefs(context).getStringSet(TAGS, new HashSet<String>()));
    }

    public static synchronized void setTags(Context context, List<String> tags) {
        Set<String> all = tags(context);
        all.addAll(tags);
        prefs(context).edit().putStringSet(TAGS, all).commit();
    }

    public static synchronized void delTags(Context context, List<String> tags) {
        Set<String> all = tags(context);
        all.removeAll(tags);
        prefs(context).edit().putStringSet(TAGS, all).commit();
    }

    /** Baidu answers a list request through a push message receiver; the app registers none, so the list is only logged. */
    public static void listTags(Context context) {
        Log.i("PushManager", "tags: " + tags(context));
    }
}
