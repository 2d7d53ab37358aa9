package com.eltelix.edu.teacher.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltelix.edu.teacher.main.EleduApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each school's module config (the server's JSON text), keyed by school id.
 */
public class CategoryPrefs {

    private static final String PREFS_NAME = "category_config";

    private static SharedPreferences getPrefs() {
        return EleduApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setModuleConfig(String schoolId, String config) {
        getPrefs().edit().putString(String.valueOf(schoolId), config).apply();
    }

    /**
     * The stored config text, or null when none is stored.
     */
    public static String getModuleConfig(String schoolId) {
        return getPrefs().getString(String.valueOf(schoolId), null);
    }

    /**
     * applicationCode of the stored config; -1 when none is stored or it cannot be read.
     */
    public static int getApplicationCode(String schoolId) {
        String config = getModuleConfig(schoolId);
        if (config == null) {
            return -1;
        }
        try {
            return new JSONObject(config).optInt("applicationCode", -1);
        } catch (JSONException e) {
            return -1;
        }
    }
}
