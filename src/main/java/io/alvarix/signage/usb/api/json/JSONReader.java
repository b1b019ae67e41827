/*
 * Lenient readers for Android org.json values. Each getter takes a parsed object or array plus a
 * key or index, returns the stored value or a caller-supplied default, and never throws. A null
 * container, missing key, out-of-range index or wrongly typed value falls back to the default, and
 * the short overloads use "", false, 0 or null as that default. Parsing from text goes through
 * getJSONObject, which isValidJSON also reuses.
 */
package io.alvarix.signage.usb.api.json;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONReader {
    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array. For example,
     * "[1,2]" fails the object parse, succeeds as an array and returns true, while "abc" fails
     * both and returns false.
     */
    public static boolean isValidJSON(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return false;
        JSONObject obj = getJSONObject(jsonString);
        if (obj == null) {
            JSONArray ary = null;
            try {
                ary = new JSONArray(jsonString);
            } catch (JSONException e) {
            }
            return (ary != null);
        } else
            return (obj != null);
    }

    public static String getString(JSONObject jsonObj, String key) {
        return getString(jsonObj, key, "");
    }

    /**
     * optString gives the text "null" for a JSON null, so the check below turns both a JSON null
     * and a string value such as "NULL" into defaultVal instead of the word null.
     */
    public static String getString(JSONObject jsonObj, String key, String defaultVal) {
        String retVal = defaultVal;
        if (jsonObj == null) return retVal;
        try {
            retVal = jsonObj.optString(key, retVal);
        } catch (Exception e) {
        }
        if ("null".equalsIgnoreCase(retVal))
            retVal = defaultVal;
        return retVal;
    }

    public static String getString(JSONArray jsonAry, int index) {
        return getString(jsonAry, index, "");
    }

    /**
     * Indexes outside 0..length-1 return the default before any lookup. A non-string element comes
     * back as its text form, so 5 reads as "5".
     */
    public static String getString(JSONArray jsonAry, int index, String defaultVal) {
        String retVal = defaultVal;
        if (jsonAry == null) return retVal;
        if (index < 0 || index >= jsonAry.length()) return retVal;
        try {
            retVal = jsonAry.optString(index, retVal);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static boolean getBoolean(JSONObject jsonObj, String key) {
        return getBoolean(jsonObj, key, false);
    }

    /**
     * optBoolean also reads the strings "true" and "false"; a value it cannot read as a boolean,
     * such as 3, yields defaultVal.
     */
    public static boolean getBoolean(JSONObject jsonObj, String key, boolean defaultVal) {
        boolean retVal = defaultVal;
        if (jsonObj == null) return retVal;
        try {
            retVal = jsonObj.optBoolean(key, defaultVal);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static long getLong(JSONObject jsonObj, String key) {
        return getLong(jsonObj, key, 0);
    }

    /**
     * optLong coerces numbers and numeric strings, so "42" reads as 42; a missing or non-numeric
     * value gives defaultVal.
     */
    public static long getLong(JSONObject jsonObj, String key, long defaultVal) {
        long retVal = defaultVal;
        if (jsonObj == null) return retVal;
        try {
            retVal = jsonObj.optLong(key, defaultVal);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static int getInt(JSONObject jsonObj, String key) {
        return getInt(jsonObj, key, 0);
    }

    /**
     * optInt cuts fractional values toward zero, so 2.9 reads as 2.
     */
    public static int getInt(JSONObject jsonObj, String key, int defaultVal) {
        int retVal = defaultVal;
        if (jsonObj == null) return retVal;
        try {
            retVal = jsonObj.optInt(key, defaultVal);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static double getDouble(JSONObject jsonObj, String key) {
        return getDouble(jsonObj, key, 0);
    }

    public static double getDouble(JSONObject jsonObj, String key, double defaultVal) {
        double retVal = defaultVal;
        if (jsonObj == null) return retVal;
        try {
            retVal = jsonObj.optDouble(key, defaultVal);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static JSONObject getJSONObject(String jsonString) {
        return getJSONObject(jsonString, null);
    }

    /**
     * Parse errors are swallowed and give defaultVal. A null from the one-argument form therefore
     * means the text was empty, unparsable, or not an object at its top level.
     */
    public static JSONObject getJSONObject(String jsonString, JSONObject defaultVal) {
        if (TextUtils.isEmpty(jsonString)) return defaultVal;
        try {
            return new JSONObject(jsonString);
        } catch (Exception e) {
        }
        return defaultVal;
    }

    public static JSONObject getJSONObject(JSONObject jsonObj, String key) {
        return getJSONObject(jsonObj, key, null);
    }

    /**
     * has() keeps a missing key at the default. A present value that is not an object makes
     * getJSONObject throw, and the catch turns that into the default as well.
     */
    public static JSONObject getJSONObject(JSONObject jsonObj, String key, JSONObject defaultVal) {
        JSONObject retVal = defaultVal;
        try {
            if (jsonObj == null) return retVal;
            if (jsonObj.has(key))
                retVal = jsonObj.getJSONObject(key);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static JSONObject getJSONObject(JSONArray jsonAry, int index) {
        return getJSONObject(jsonAry, index, null);
    }

    /**
     * The bounds check comes before the lookup, and an element that is not an object throws inside
     * the try and leaves defaultVal.
     */
    public static JSONObject getJSONObject(JSONArray jsonAry, int index, JSONObject defaultVal) {
        JSONObject retVal = defaultVal;
        if (jsonAry == null) return retVal;
        if (index < 0 || index >= jsonAry.length()) return retVal;
        try {
            retVal = jsonAry.getJSONObject(index);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static JSONArray getJSONArray(JSONObject jsonObj, String key) {
        return getJSONArray(jsonObj, key, null);
    }

    /**
     * Works like the object lookup: a missing key, or a value that is not an array, leaves
     * defaultVal.
     */
    public static JSONArray getJSONArray(JSONObject jsonObj, String key, JSONArray defaultVal) {
        JSONArray retVal = defaultVal;
        try {
            if (jsonObj == null) return retVal;
            if (jsonObj.has(key))
                retVal = jsonObj.getJSONArray(key);
        } catch (Exception e) {
        }
        return retVal;
    }
}
