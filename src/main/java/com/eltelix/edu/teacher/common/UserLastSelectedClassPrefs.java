package com.eltelix.edu.teacher.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltelix.edu.teacher.main.EleduApplication;

/**
 * The class each account chose last, keyed by account.
 */
public class UserLastSelectedClassPrefs {

    private static final String PREFS_NAME = "user_last_selected_class";

    private static SharedPreferences getPrefs() {
        return EleduApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The class id, or null when the account has none stored.
     */
    public static String getSelectedClass(String account) {
        return getPrefs().getString(String.valueOf(account), null);
    }

    public static void setSelectedClass(String account, String classId) {
        getPrefs().edit().putString(String.valueOf(account), classId).apply();
    }
}
