package com.eltelix.edu.teacher.common;

import android.content.Context;

import com.eltelix.edu.teacher.main.EleduApplication;

/**
 * The bought service bag (JSON array text, "" for none) of each student, keyed by student id.
 */
public class ServicePrefs {

    private static final String PREFS_NAME = "service_bag";

    public static void setServiceBag(String studentId, String serviceBag) {
        EleduApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(String.valueOf(studentId), serviceBag).apply();
    }
}
