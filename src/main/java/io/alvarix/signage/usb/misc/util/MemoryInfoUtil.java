/*
 * Reports storage and RAM sizes as decimal strings in whole mebibytes. Storage figures come from
 * StatFs on the data directory or on the primary external storage directory, as block size times
 * block count. RAM figures come from ActivityManager.MemoryInfo. Every result passes through
 * formatSize.
 */
package io.alvarix.signage.usb.misc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryInfoUtil {

    /**
     * Returned when external storage is not mounted, so it cannot be told apart from a real
     * reading under one mebibyte.
     */
    private static final String ERROR = "0";

    /**
     * True only for the MEDIA_MOUNTED state; a read-only mount counts as unavailable.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        // Available blocks count the space open to the app, which can be less than the free
        // blocks.
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);
    }

    public static String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return ERROR;
        }
    }

    public static String getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        } else {
            return ERROR;
        }
    }

    public static String formatSize(long size) {
        // Integer division truncates to whole mebibytes: 3,221,225,472 bytes gives 3072, and
        // anything below 1,048,576 bytes gives 0.
        size = (size / (1024 * 1024));
        return String.valueOf(size);
    }

    public static String getTotalRAM(Context context) {
        // Both RAM methods fill a fresh MemoryInfo from the system service on each call.
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        return formatSize(totalMemory);
    }

    public static String getAvailableRAM(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // availMem is what the system reports as available at this moment, not the total.
        long availableMemory = memInfo.availMem;
        return formatSize(availableMemory);
    }

}
