/*
 * Wraps org.json reads and writes so they never throw: each exception is caught, and a default,
 * null or the unchanged object comes back instead. The typed getters return their default when the
 * object is null or the key is absent, and getJSONArray returns an empty array in those cases.
 */
package com.caltavia.tests.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilJson {

    /**
     * Failures from put, such as a null object or a NaN number, leave the object as it was.
     */
    public static void put(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception wex) {
        }
    }

    /**
     * Returns null for an absent key, a null object or any failure.
     */
    public static Object get(JSONObject jsonObject, String key) {
        Object ret = null;
        try {
            if (jsonObject.has(key)) {
                ret = jsonObject.get(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object.
     */
    public static JSONObject parseJSONObject(String json) {
        JSONObject ret = null;
        try {
            ret = new JSONObject(json);
        } catch (Exception wex) {
        }
        return ret;
    }

    public static long getLong(JSONObject jsonObject, String key, long def) {
        if (jsonObject == null) return def;

        long ret = def;
        try {
            if (jsonObject.has(key) == false) return ret;
            // Parsing toString() accepts both 42 and "42", but 4.2 fails the parse and yields def.
            ret = Long.parseLong(jsonObject.get(key).toString());
        } catch (Exception wex) {
        }
        return ret;
    }

    public static int getInt(JSONObject jsonObject, String key) {
        return getInt(jsonObject, key, 0);
    }

    public static int getInt(JSONObject jsonObject, String key, int def) {
        if (jsonObject == null) return def;

        int ret = def;
        try {
            if (jsonObject.has(key) == false) return ret;
            // As in getLong, "12" and 12 both give 12, while 12.5 or a value beyond int range
            // gives def.
            ret = Integer.parseInt(jsonObject.get(key).toString());
        } catch (Exception wex) {
        }
        return ret;
    }

    public static String getString(JSONObject jsonObject, String key) {
        // A missing key or a null object gives "", not null.
        if (jsonObject == null) return "";
        String ret = "";
        try {
            if (jsonObject.has(key)) {
                ret = jsonObject.getString(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    public static String getString(JSONObject jsonObject, String key, String def) {
        if (jsonObject == null) return def;

        String ret = def;
        try {
            if (jsonObject.has(key)) {
                ret = jsonObject.getString(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        if (jsonObject == null) return false;
        // A missing key, a null object or a value that is not a boolean gives false.
        boolean ret = false;
        try {
            if (jsonObject.has(key)) {
                ret = jsonObject.getBoolean(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        if (jsonObject == null) return new JSONArray();
        // An empty new array rather than null lets callers loop over the result without a check; a
        // value that is not an array also gives it.
        JSONArray ret = new JSONArray();
        try {
            if (jsonObject.has(key)) {
                ret = jsonObject.getJSONArray(key);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    public static JSONObject getJson(JSONArray jsonArray, int index) {
        JSONObject ret = null;
        try {
            // Returns null for a null or empty array, an index out of range, or an element that is
            // not an object.
            if (jsonArray != null && jsonArray.length() > 0) {
                ret = jsonArray.getJSONObject(index);
            }
        } catch (Exception wex) {
        }
        return ret;
    }

    public static String getString(JSONObject jsonObject, String key1, int key2, String key3, String def) {
        String ret_str = "";
        try {
            // Follows the array at key1, then element key2, then string key3; any missing step, a
            // null object or an empty string gives def. For example, {"a":[{"b":""}]} with "a", 0,
            // "b", "x" returns "x".
            ret_str = jsonObject.getJSONArray(key1).getJSONObject(key2).getString(key3);
            if (ret_str == null || ret_str.equals("")) {
                ret_str = def;
            }
        } catch (Exception wex) {
            ret_str = def;
        }
        return ret_str;
    }

}
