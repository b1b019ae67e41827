/*
 * Enumerates the configuration keys read from config text. Each has a full key, a short form used
 * inside file names, and an ignore flag. getByKey maps text to a constant by a case-insensitive
 * match on the full key only and falls back to NA.
 */
package io.alvarix.signage.usb.model;

import android.text.TextUtils;

public enum ConfigKey {

    STORAGE("storage", true),
    MODE("mode"),
    FILE_NAME_TYPE("fileNameType"),
    IMAGE_SLIDE_INTERVAL("imageSlideInterval", "si"),
    IMAGE_SCALE_TYPE("imageScaleType", "st"),
    GIF_REPEAT_COUNT("gifRepeatCount", "rc"),
    VIDEO_REPEAT_COUNT("videoRepeatCount", "rc"),
    NA("na");

    public String key;
    public String shortForm;
    public boolean ignore;

    ConfigKey(String key) {
        this(key, key, false);
    }

    ConfigKey(String key, boolean ignore) {
        this(key, key, ignore);
    }

    /**
     * GIF_REPEAT_COUNT and VIDEO_REPEAT_COUNT share the short form "rc", so one file-name token
     * sets whichever count that file's model reads.
     */
    ConfigKey(String key, String shortForm) {
        this(key, shortForm, false);
    }

    ConfigKey(String key, String shortForm, boolean ignore) {
        this.key = key;
        this.shortForm = shortForm;
        this.ignore = ignore;
    }

    public static ConfigKey getByKey(String key) {
        return getByKey(key, NA);
    }

    /**
     * Null or empty input returns defaultKey without scanning; otherwise the first constant in
     * declaration order whose key matches wins.
     */
    public static ConfigKey getByKey(String key, ConfigKey defaultKey) {
        if (!TextUtils.isEmpty(key)) {
            ConfigKey[] configKeys = ConfigKey.values();
            if (configKeys != null && configKeys.length > 0) {
                for (ConfigKey configKey : configKeys) {
                    if (key.equalsIgnoreCase(configKey.key)) {
                        return configKey;
                    }
                }
            }
        }
        return defaultKey;
    }
}
