package com.eltelix.edu.teacher.main.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads org.json values with defaults. A number that does not parse gives -1.
 */
public class JsonUtil {

    public static String getStringValue(JSONObject obj, String key, String defaultValue) {
        if (obj == null || obj.isNull(key)) {
            return defaultValue;
        }
        return obj.optString(key, defaultValue);
    }

    public static int getIntValue(JSONObject obj, String key, String defaultValue) {
        try {
            return Integer.parseInt(getStringValue(obj, key, defaultValue).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static Long getLongValue(JSONObject obj, String key, String defaultValue) {
        try {
            return Long.parseLong(getStringValue(obj, key, defaultValue).trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static JSONObject getJSONObjectFromJsonStr(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * One map per object of the array, holding its values as they are (nested objects and
     * arrays stay org.json values, JSON null stays JSONObject.NULL, which prints as "null"). Non-object items are skipped.
     */
    public static List<Map<String, Object>> getListFromJSONArray(JSONArray jsonArray) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.opt(key);
                map.put(key, value);
            }
            list.add(map);
        }
        return list;
    }
}
