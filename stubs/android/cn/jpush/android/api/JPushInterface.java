// Stand-in for the JPush Android SDK: no push cloud here; the registration id and tags are kept in the "jpush" preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    /** Broadcast of a custom (pass-through) message; its text is in EXTRA_MESSAGE. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String TAGS = "tags";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** Nothing is logged here, so there is nothing to switch. */
    public static void setDebugMode(boolean debug) {
    }

    /** Registers this install once: it gets an id that stays the same afterwards. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(REGISTRATION_ID)) {
            prefs.edit().putString(REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** Empty until init has registered this install. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(REGISTRATION_ID, "");
    }

    /** Replaces the tags of this install and reports success (code 0). */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        prefs(context).edit().putStringSet(TAGS, new HashSet<>(tags)).commit();
        if (callback != null) {
            callback.gotResult(0, null, tags);
        }
    }
}
