/*
 * Null-tolerant wrappers over one shared Gson instance and org.json lookups. Parse failures are
 * printed and turned into null or an empty list. A null object or array gives the caller's
 * default, or null, instead of throwing.
 */
package com.neusoft.snap.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    /**
     * A single Gson instance is reused for every call; Gson is thread-safe.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        try {
            // getParameterized builds List<cls> at runtime, so the elements are parsed as cls.
            // Gson returns null for empty input, and that becomes an empty list here.
            List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
            return list != null ? list : new ArrayList<T>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String getString(JSONObject json, String key) {
        // A JSON null is checked explicitly because optString would return the text "null" for it.
        // A missing key or null object gives "".
        if (json == null || key == null || json.isNull(key)) return "";
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    /**
     * Returns a boxed value so callers can tell a missing, null or unparseable value from zero.
     */
    public static Long getLong(JSONObject json, String key) {
        if (json == null || json.isNull(key)) return null;
        try {
            return json.getLong(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJSONObjectAt(JSONArray array, int index) {
        // Same lookup as getJSONObject(JSONArray, int): a null array or a missing or non-object
        // element gives null.
        return getJSONObject(array, index);
    }
}
