/*
 * Shared constants: folder and file names, a seconds-to-milliseconds factor, a tap count, API
 * result tags, and defaults with upper limits for slide intervals and GIF and video repeat counts.
 */
package io.alvarix.signage.usb.constants;

public interface AppConstants {

    String SOURCE_TYPE_ANDROID_SIGNAGE = "signage_app_android";
    String SIGNAGE_DIR_NAME = "Signage";
    String DIR_INFO_FILE_NAME = "dir_info_file.json";

    String CONFIG_FILE_NAME = "config.txt";
    String CONFIG_SCREENS_FILE_NAME = "screens.json";

    long SEC_IN_MILLIS = 1000;

    int TAP_COUNT = 5;

    String API_CLIENT_SUCCESS = "api_client_success";
    String API_CLIENT_FAILED = "api_client_failed";

    int DEFAULT_SLIDE_INTERVAL = 10;
    int DEFAULT_SLIDE_INTERVAL_MAX = 3600;
    int DEFAULT_GIF_REPEAT_COUNT = 1;
    int DEFAULT_GIF_REPEAT_COUNT_MAX = 100;
    int DEFAULT_VIDEO_REPEAT_COUNT = 1;
    int DEFAULT_VIDEO_REPEAT_COUNT_MAX = 100;
}
