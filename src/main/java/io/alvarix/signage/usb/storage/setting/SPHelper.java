/*
 * Typed read and write helpers over one app-private SharedPreferences file named by SP_NAME, which
 * is inherited from SPTag. Every method fetches the preferences object again from the given
 * Context. Each write opens an editor, changes a single key and applies it, so each call is its
 * own commit. Getters return the caller's default when the key is absent.
 */
package io.alvarix.signage.usb.storage.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SPHelper extends SPTag {

    /**
     * MODE_PRIVATE keeps the file readable only by this app; whatever Context is passed, the same
     * named file is opened.
     */
    private static SharedPreferences getSPHelper(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getSPHelper(context).edit();
        editor.remove(key);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after this sees the new value.
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getSPHelper(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSPHelper(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getSPHelper(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getSPHelper(context).getLong(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSPHelper(context).edit();
        // A null value removes the key, so a later getString returns the default.
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSPHelper(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSPHelper(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSPHelper(context).getBoolean(key, defValue);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        // The returned set must not be modified; copy it before changing it.
        return getSPHelper(context).getStringSet(key, defValue);
    }

    public static void putStringSet(Context context, String key, Set<String> values) {
        SharedPreferences.Editor editor = getSPHelper(context).edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

}
