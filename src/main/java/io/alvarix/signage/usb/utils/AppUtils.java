/*
 * Static checks on the app's installer, its config file names and media file extensions.
 * getFileExt lowercases the extension so that it matches the case-sensitive lists in the image,
 * animation and video checks, and isValidAppSupportedExt combines those three checks.
 */
package io.alvarix.signage.usb.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import io.alvarix.signage.usb.constants.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtils {

    private AppUtils() { }


    /**
     * True only when the recorded installer package is one of the two listed; a null installer
     * gives false.
     */
    public static boolean verifyInstallerId(final Context context) {
        // A list with valid installers package name
        final List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed this app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        return installer != null && validInstallers.contains(installer);
    }

    /**
     * Matches either config file name, ignoring case.
     */
    public static boolean isValidFiles(final String file) {
        return AppConstants.CONFIG_FILE_NAME.equalsIgnoreCase(file) || AppConstants.CONFIG_SCREENS_FILE_NAME.equalsIgnoreCase(file);
    }

    public static boolean isValidAppSupportedExt(final String fileExt) {
        return !TextUtils.isEmpty(fileExt) && (isValidImageExt(fileExt) || isValidAnimationExt(fileExt) || isValidVideoExt(fileExt));
    }

    /**
     * Takes the extension MimeTypeMap finds in the path, lowercased and trimmed, so "Clip.MP4"
     * gives "mp4". An empty result is returned as is.
     */
    public static String getFileExt(final String filepath) {
        final String fileExt = MimeTypeMap.getFileExtensionFromUrl(filepath);
        if (!TextUtils.isEmpty(fileExt)) {
            return fileExt.toLowerCase().trim();
        }
        return fileExt;
    }

    /**
     * Each check rebuilds its list and compares case-sensitively, so callers pass an already
     * lowercased extension such as one from getFileExt.
     */
    public static boolean isValidImageExt(final String fileExt) {
        final List<String> fileExts = new ArrayList<>(Arrays.asList("jpg", "jpeg", "png", "webp"));
        return !TextUtils.isEmpty(fileExt) && fileExts.contains(fileExt);
    }

    public static boolean isValidAnimationExt(final String fileExt) {
        final List<String> fileExts = new ArrayList<>(Arrays.asList("gif"));
        return !TextUtils.isEmpty(fileExt) && fileExts.contains(fileExt);
    }

    public static boolean isValidVideoExt(final String fileExt) {
        final List<String> fileExts = new ArrayList<>(Arrays.asList("mp4", "m4v", "mov", "webm"));
        return !TextUtils.isEmpty(fileExt) && fileExts.contains(fileExt);
    }
}
