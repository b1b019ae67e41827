/*
 * Named getters and setters for each stored signage field, each fixing a key from SPTag and a
 * value type on top of SPHelper. Getters fall back to 0, an empty string or false when nothing has
 * been stored, as before any registration.
 */
package io.alvarix.signage.usb.storage.setting;

import android.content.Context;

public class SettingHelper extends SPHelper{

    public static void setSignageId(Context context, int signageId){
    putInt(context, SIGNAGE_ID, signageId);
    }

    public static int getSignageId(Context context){
    // A result of 0 means no id has been saved yet, unless 0 itself was stored.
    return  getInt(context, SIGNAGE_ID, 0);
    }

 public static void setSignageTitle(Context context, String signageTitle){
    putString(context, SIGNAGE_TITLE, signageTitle);
    }

    public static String getSignageTitle(Context context){
    return  getString(context, SIGNAGE_TITLE, "");
    }

    public static void setSignageActivatedAt(Context context, String signageActivateAt){
    putString(context, SIGNAGE_ACTIVATED_AT, signageActivateAt);
    }

    public static String getSignageActivatedAt(Context context){
    return  getString(context, SIGNAGE_ACTIVATED_AT, "");
    }

    public static void setSignageUserId(Context context, int signageUserId){
    putInt(context, SIGNAGE_USER_ID, signageUserId);
    }

    public static int getSignageUserId(Context context){
    return  getInt(context, SIGNAGE_USER_ID, 0);
    }

    public static void setSignageConfig(Context context, String configJson){
    putString(context, SIGNAGE_CONFIG, configJson);
    }

    public static String getSignageConfig(Context context){
    return  getString(context, SIGNAGE_CONFIG, "");
    }

    public static void setLicense(Context context, boolean hasLicense){
    // The key must keep this boolean type; a value of another type stored under the same key would
    // make hasLicense throw.
    putBoolean(context, SIGNAGE_LICENSE, hasLicense);
    }

    public static boolean hasLicense(Context context){
    return  getBoolean(context, SIGNAGE_LICENSE, false);
    }




}
