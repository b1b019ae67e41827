/*
 * Holds the preferences file name and the key strings under which SettingHelper stores the
 * registered signage's fields; subclasses reach them by inheritance.
 */
package io.alvarix.signage.usb.storage.setting;

public class SPTag {
    public static final String SP_NAME = "myPreference";
    public static final String SIGNAGE_ID = "_signage_id";
    public static final String SIGNAGE_TITLE = "_signage_title";
    public static final String SIGNAGE_ACTIVATED_AT = "_signage_activated_at";
    public static final String SIGNAGE_USER_ID = "_signage_user_id";
    public static final String SIGNAGE_CONFIG = "_signage_config";
    public static final String SIGNAGE_LICENSE = "_signage_license";
}
