/*
 * Parses and rewrites line-based key:value configuration text. parse starts from a Config holding
 * the AppConstants defaults, merges the app-level text over it and then the file-level text. A
 * file value therefore beats an app value, which beats the default. Config(String) leaves any key
 * it does not find as null or 0, and merge treats null and non-positive numbers as absent, so a
 * partial text overrides only the keys it names. generateConfigText rewrites an existing text line
 * by line, taking the values of recognized keys from a map.
 */
package io.alvarix.signage.usb.model;

import android.text.TextUtils;

import io.alvarix.signage.usb.constants.AppConstants;

import java.util.Map;

public class ConfigParser {

    public static Config parse(String fileConfigText, String appConfigText) {
        Config config = new Config();
        Config fileConfig = TextUtils.isEmpty(fileConfigText) ? null : new Config(fileConfigText);
        Config appConfig = TextUtils.isEmpty(appConfigText) ? null : new Config(appConfigText);
        // Order matters: merging fileConfig last lets it override appConfig. Example: app
        // imageSlideInterval:5 and file imageSlideInterval:8 give 8. A file value of -3 is ignored
        // by merge, so 5 stays.
        config.merge(appConfig);
        config.merge(fileConfig);
        return config;
    }

    /**
     * Returns null when either input is empty. Recognized keys are replaced in place and never
     * added, so a key missing from the text stays missing even if the map has it.
     */
    public static String generateConfigText(String currentConfigText, Map<ConfigKey, String> newConfigMap) {
        if (TextUtils.isEmpty(currentConfigText) || newConfigMap == null || newConfigMap.isEmpty())
            return null;

        String newConfigText = "";
        String[] linesArr = currentConfigText.split("\n");

        if (linesArr == null || linesArr.length <= 0)
            return newConfigText;

        for (String line : linesArr) {
            String[] keyValueArr = line.split(":");
            // Lines without a colon, with an empty key, or with an unknown key are copied
            // unchanged.
            if (keyValueArr == null || keyValueArr.length < 2) {
                newConfigText = mergeConfigTextString(newConfigText, line);
            } else {
                String key = keyValueArr[0];
                if(TextUtils.isEmpty(key)){
                    newConfigText = mergeConfigTextString(newConfigText, line);
                } else {
                    key = key.trim().toLowerCase();
                    ConfigKey configKey = ConfigKey.getByKey(key);

                    if (configKey == ConfigKey.NA) {
                        newConfigText = mergeConfigTextString(newConfigText, line);
                    } else {
                        String newValue = newConfigMap.get(configKey);
                        // The key is written in its canonical spelling. String concatenation turns
                        // a key that is absent from newConfigMap into the text null.
                        String newKeyValue = configKey.key + ":" + newValue;
                        newConfigText = mergeConfigTextString(newConfigText, newKeyValue);
                    }
                }
            }
        }

        return newConfigText;
    }

    /**
     * Puts a newline before each line except the first one added, so the result has no leading or
     * trailing newline.
     */
    private static String mergeConfigTextString(String currentText, String line) {
        boolean isFirstLine = TextUtils.isEmpty(currentText);
        currentText += !isFirstLine ? ("\n" + line) : line;
        return currentText;
    }

    /**
     * Returns any parseable int, including 0 and negatives; only empty or unparseable text falls
     * back to defaultNumber. Callers such as merge reject non-positive values themselves.
     */
    public static int getPositiveIntNumber(String numberText, int defaultNumber) {
        if (TextUtils.isEmpty(numberText))
            return defaultNumber;

        try {
            return Integer.parseInt(numberText);
        } catch (NumberFormatException e) {
            return defaultNumber;
        }
    }

    public static class Config {

        private ModeType mode;
        private FileNameType fileNameType;
        private int imageSlideInterval;
        private ImageFileScaleType imageScaleType;
        private int gifRepeatCount;
        private int videoRepeatCount;

        /**
         * Default values, used only as the base in parse. The public constructor does not start
         * from them.
         */
        private Config() {
            mode = ModeType.ALL;
            fileNameType = FileNameType.FIX;
            imageScaleType = ImageFileScaleType.CENTER_CROP;
            imageSlideInterval = AppConstants.DEFAULT_SLIDE_INTERVAL;
            gifRepeatCount = AppConstants.DEFAULT_GIF_REPEAT_COUNT;
            videoRepeatCount = AppConstants.DEFAULT_VIDEO_REPEAT_COUNT;
        }

        public Config(String configText) {
            String[] linesArr = configText.split("\n");
            if (linesArr != null && linesArr.length > 0) {
                for (String line : linesArr) {
                    // Only the first two colon-separated pieces are used, so "a:b:c" yields the
                    // value "b".
                    String[] keyValueArr = line.split(":");
                    if (keyValueArr == null || keyValueArr.length < 2) {
                        continue;
                    }

                    String key = keyValueArr[0];
                    if(TextUtils.isEmpty(key)){
                        continue;
                    }
                    key = key.trim().toLowerCase();
                    ConfigKey configKey = ConfigKey.getByKey(key);

                    if (configKey == ConfigKey.NA) {
                        continue;
                    }

                    String value = keyValueArr[1];
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }

                    value = value.trim().toLowerCase();

                    // A recognized key with no case here, such as STORAGE, is skipped.
                    switch (configKey) {
                        case MODE:
                            mode = ModeType.getByType(value);
                            break;
                        case FILE_NAME_TYPE:
                            fileNameType = FileNameType.getByType(value);
                            break;
                        case GIF_REPEAT_COUNT:
                            gifRepeatCount = getPositiveIntNumber(value, AppConstants.DEFAULT_GIF_REPEAT_COUNT);
                            break;
                        case VIDEO_REPEAT_COUNT:
                            videoRepeatCount = getPositiveIntNumber(value, AppConstants.DEFAULT_VIDEO_REPEAT_COUNT);
                            break;
                        case IMAGE_SLIDE_INTERVAL:
                            imageSlideInterval = getPositiveIntNumber(value, AppConstants.DEFAULT_SLIDE_INTERVAL);
                            break;
                        case IMAGE_SCALE_TYPE:
                            imageScaleType = ImageFileScaleType.getByType(value);
                            break;

                    }
                }
            }
        }

        /**
         * A null argument changes nothing. Otherwise each non-null enum and each positive number
         * replaces the current value.
         */
        private void merge(Config config) {
            if (config == null)
                return;

            mode = (config.mode == null) ? mode : config.mode;
            fileNameType = (config.fileNameType == null) ? fileNameType : config.fileNameType;
            imageScaleType = (config.imageScaleType == null) ? imageScaleType : config.imageScaleType;
            imageSlideInterval = config.imageSlideInterval <= 0 ? imageSlideInterval : config.imageSlideInterval;
            gifRepeatCount = config.gifRepeatCount <= 0 ? gifRepeatCount : config.gifRepeatCount;
            videoRepeatCount = config.videoRepeatCount <= 0 ? videoRepeatCount : config.videoRepeatCount;
        }

        public ModeType getMode() {
            return mode;
        }

        public FileNameType getFileNameType() {
            return fileNameType;
        }

        public int getImageSlideInterval() {
            return imageSlideInterval;
        }

        public ImageFileScaleType getImageScaleType() {
            return imageScaleType;
        }

        public int getGifRepeatCount() {
            return gifRepeatCount;
        }

        public int getVideoRepeatCount() {
            return videoRepeatCount;
        }
    }
}
