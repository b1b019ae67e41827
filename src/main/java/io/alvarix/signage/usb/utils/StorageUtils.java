/*
 * Finds a removable volume holding the signage folder and, on a background thread, replaces the
 * local media folder with that folder's files, reporting each stage through StorageCopyCallback.
 * When the folder is found the order is usbFound(true), deleteProcessStart, clearing old media,
 * copyProcessStart, counting files, saving folder info, copying with progress, copyProcessEnd,
 * refreshUI and setRunning(false). Otherwise only usbFound(false) and setRunning(false) are
 * called. getSignageDirectory matches AppConstants.SIGNAGE_DIR_NAME case-insensitively directly
 * under a volume root.
 */
package io.alvarix.signage.usb.utils;

import android.content.Context;
import android.os.storage.StorageVolume;

import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.storage.CountDataModel;
import io.alvarix.signage.usb.storage.EnvironmentSDCardCheck;
import io.alvarix.signage.usb.storage.StorageCopyCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class StorageUtils {

    private StorageUtils() {
    }

    /**
     * copy media files
     */
    public static void copyUSBData(Context context, StorageCopyCallback storageCopyCallback) {
        StorageUtils.copyUSBData(context, null, storageCopyCallback);
    }

    /**
     * The running flag is checked here on the calling thread, but set only once the background
     * task begins.
     */
    public static void copyUSBData(Context context, StorageVolume storageVolume, StorageCopyCallback callback) {
        if (callback.isRunning()) {
            return;
        }

        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                callback.setRunning(true);
                File signageDir = null;
                String usbLabel = null;
                String usbPath = null;

                // Without a given volume, every device is checked; the first removable one holding
                // the signage folder wins. The label and path are overwritten at each removable
                // device, but they are only used when the folder is found.
                if (storageVolume == null) {
                    EnvironmentSDCardCheck.initDevices(context);

                    EnvironmentSDCardCheck.Device[] devices = EnvironmentSDCardCheck.getDevices(context);
                    if (devices != null && devices.length > 0) {
                        for (EnvironmentSDCardCheck.Device itDevice : devices) {
                            if (itDevice == null || !itDevice.isRemovable()) {
                                continue;
                            }
                            // only check removeable device now

                            signageDir = StorageUtils.getSignageDirectory(itDevice.getPath());
                            usbLabel = itDevice.getUserLabel();
                            usbPath = itDevice.getPath();
                            if (signageDir != null) {
                                break;
                            }
                        }
                    }
                } else {
                    // Any reflection failure is logged and leaves signageDir null, which ends in
                    // usbFound(false).
                    try {
                        EnvironmentSDCardCheck.Device itDevice = EnvironmentSDCardCheck.getDevice(storageVolume);
                        if (itDevice != null && itDevice.isRemovable()) {
                            signageDir = StorageUtils.getSignageDirectory(itDevice.getPath());
                            usbLabel = itDevice.getUserLabel();
                            usbPath = itDevice.getPath();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // A non-null listFiles confirms a readable directory before anything local is
                // deleted.
                if (signageDir != null && signageDir.exists() && signageDir.listFiles() != null) {
                    // we found usb, then call first start callback
                    callback.usbFound(true);

                    File mediaDir = DirectoryUtils.getMediaDir(context);
                    // delete previous saved data first
                    callback.deleteProcessStart();
                    // Files are removed but the media folder itself stays, so it is still a valid
                    // copy destination.
                    DirectoryUtils.deleteDir(mediaDir);

                    // start copying process
                    callback.copyProcessStart(usbLabel, usbPath);

                    // count data first
                    CountDataModel countData = new CountDataModel();
                    // The total is counted before copying so each increment in copyMediaFiles can
                    // be shown against it.
                    countData.setTotalCount(DirectoryUtils.getFileCount(signageDir));

                    // save dir information
                    DirectoryUtils.saveDirInfo(context, signageDir);

                    DirectoryUtils.copyMediaFiles(signageDir, mediaDir, countData, callback);

                    // copying completed
                    callback.copyProcessEnd();
                    callback.refreshUI();
                    callback.setRunning(false);
                } else {
                    // we are not found usb, then inform to ui as well
                    callback.usbFound(false);
                    callback.setRunning(false);
                }
            }
        }, true);

    }

    public static File getSignageDirectory(String rootPath) {
        return getSignageDirectory(new File(rootPath));
    }

    /**
     * Returns the first match in listFiles order, or null for a missing root or no matching
     * folder.
     */
    public static File getSignageDirectory(File rootPath) {
        if (rootPath == null || !rootPath.exists()) {
            return null;
        }

        File[] subFiles = rootPath.listFiles();
        if (subFiles != null) {

            for (File itemFile : subFiles) {
                if (itemFile == null) {
                    continue;
                }

                if (itemFile.isDirectory() && AppConstants.SIGNAGE_DIR_NAME.equalsIgnoreCase(itemFile.getName())) {
                    return itemFile;
                }
            }
        }
        return null;
    }

}
