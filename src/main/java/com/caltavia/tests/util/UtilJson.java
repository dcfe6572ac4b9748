package com.caltavia.tests.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON accessors that never throw: failures return null, "", 0, false, an empty array or the
 * caller's default.
 */
public class UtilJson {

    /**
     * An exception from put is swallowed, so the value may silently not be stored.
     */
    public static void put(JSONObject jonObject, String key, Object value) {
        try {
            jonObject.put(key, value);
        } catch (Exception wex) {
        }
    }

    public static Object get(JSONObject jonObject, String key) {
        Object ret = null;
        try {
            if (jonObject.has(key)) {
                ret = jonObject.get(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    /**
     * Returns null for null or malformed text.
     */
    public static JSONObject parseJSONObject(String json) {
        JSONObject ret = null;
        try {
            ret = new JSONObject(json);
        } catch (Exception wex) {
        }
        return ret;
    }

    public static long getLong(JSONObject jonObject, String key, long def) {
        if (jonObject == null) return def;

        long ret = def;
        try {
            if (jonObject.has(key) == false) return ret;
            // The value is read through toString, so numeric strings such as "12" parse too. A
            // decimal or non-numeric value leaves the default.
            ret = Long.parseLong(jonObject.get(key).toString());
        } catch (Exception wex) {
        }
        return ret;
    }

    public static int getInt(JSONObject jonObject, String key) {
        return getInt(jonObject, key, 0);
    }

    public static int getInt(JSONObject jonObject, String key, int def) {
        if (jonObject == null) return def;

        int ret = def;
        try {
            if (jonObject.has(key) == false) return ret;
            ret = Integer.parseInt(jonObject.get(key).toString());
        } catch (Exception wex) {
        }
        return ret;
    }

    public static String getString(JSONObject jonObject, String key) {
        if (jonObject == null) return "";
        String ret = "";
        try {
            if (jonObject.has(key)) {
                ret = jonObject.getString(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    public static String getString(JSONObject jonObject, String key, String def) {
        if (jonObject == null) return def;

        String ret = def;
        try {
            if (jonObject.has(key)) {
                ret = jonObject.getString(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    public static boolean getBoolean(JSONObject jonObject, String key) {
        if (jonObject == null) return false;
        boolean ret = false;
        try {
            if (jonObject.has(key)) {
                ret = jonObject.getBoolean(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    public static JSONArray getJSONArray(JSONObject jonObject, String key) {
        if (jonObject == null) return new JSONArray();
        JSONArray ret = new JSONArray();
        try {
            if (jonObject.has(key)) {
                ret = jonObject.getJSONArray(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    /**
     * Returns null for an empty or null array, an out-of-range index or a non-object entry.
     */
    public static JSONObject getJson(JSONArray jonArray, int index) {
        JSONObject ret = null;
        try {
            if (jonArray != null && jonArray.length() > 0) {
                ret = jonArray.getJSONObject(index);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    /**
     * Reads key3 from the key2-th object of array key1. Any missing step, or an empty result,
     * yields def.
     */
    public static String getString(JSONObject jonObject, String key1, int key2, String key3, String def) {
        String ret_str = "";
        try {
            ret_str = jonObject.getJSONArray(key1).getJSONObject(key2).getString(key3);
            if (ret_str == null || ret_str.equals("")) {
                ret_str = def;
            }
        } catch (Exception wex) {
            ret_str = def;
        }
        return ret_str;
    }

}
