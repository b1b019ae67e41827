/*
 * Finds the device's storage volumes by calling StorageManager methods through reflection, and
 * wraps each one in a Device, a File that also holds the volume's label, state, type and app
 * folders. initDevices builds three static arrays together: all volumes, available volumes, and
 * available volumes preceded by the app's internal data directory. The getters run it only while
 * the array of all volumes is still null. An optional broadcast receiver reruns initDevices on
 * media mount, removal and sharing events, so the arrays follow drives being inserted or pulled. A
 * Device probes its write access lazily, by creating and deleting temporary files.
 */
package io.alvarix.signage.usb.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import io.alvarix.signage.usb.utils.DirectoryUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EnvironmentSDCardCheck {
    private static final String TAG = "EnvironmentSDCardCheck";

    /**
     * getAccess moves through these states in this order, and reaches each one only after the
     * probe step before it has succeeded.
     */
    public static final String WRITE_NONE = "none";/* root empty or unreadable */
    public static final String WRITE_READ_ONLY = "read_only";/* read only */
    public static final String WRITE_APP_ONLY = "app_only"; /* read write but can't write outside /Android/data/<package>/files/ */
    public static final String WRITE_FULL = "read_write"; /* read write */

    /**
     * A volume that matches none of these types gets TYPE_UNKNOWN followed by a space and its
     * path, so that value never equals TYPE_UNKNOWN itself.
     */
    public static final String TYPE_PRIMARY = "primary";
    public static final String TYPE_SD = "MicroSD";
    public static final String TYPE_USB = "USB";
    public static final String TYPE_INTERNAL = "internal";
    public static final String TYPE_UNKNOWN = "unknown";

    /**
     * Device.getFilesDir and getCacheDir read this to build their fallback paths, so initDevices
     * must have run before they need it.
     */
    private static String userDir;
    /**
     * Holds every volume that has a path, with the internal Device first when the primary volume
     * is not emulated; it stays null until a scan completes.
     */
    private static Device[] devices;
    /**
     * Holds only volumes whose state is mounted or mounted read-only.
     */
    private static Device[] externalStorage;
    /**
     * Holds the internal Device followed by the same available volumes as externalStorage.
     */
    private static Device[] storage;

    private static boolean useReceiver = true;
    /**
     * This is non-null exactly while a rescan receiver is registered, which keeps setUseReceiver
     * from registering twice or unregistering nothing.
     */
    private static BroadcastReceiver receiver;

    /**
     * If initDevices returns early, devices stays null and every later call tries the scan again.
     */
    public static Device[] getDevices(Context context) {
        if (devices == null) {
            initDevices(context);
        }
        return devices;
    }

    /**
     * This checks devices rather than externalStorage, because initDevices assigns all three
     * arrays together and one check covers them.
     */
    public static Device[] getExternalStorage(Context context) {
        if (devices == null) {
            initDevices(context);
        }
        return externalStorage;
    }


    public static Device[] getStorage(Context context) {
        if (devices == null) {
            initDevices(context);
        }
        return storage;
    }

    /**
     * Media broadcasts carry the volume path as a file URI, so the filter has to declare the file
     * scheme to match them.
     */
    public static IntentFilter getRescanIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addDataScheme("file");
        return filter;
    }

    /**
     * Unregistering goes through the context passed in now, which has to be the same one the
     * receiver was registered with.
     */
    public static void setUseReceiver(Context context, boolean useReceiver) {
        if (useReceiver && receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "Storage " + intent.getAction() + "-" + intent.getData());
                    // Every matching broadcast rebuilds all three arrays from scratch, on the
                    // thread that delivers the broadcast.
                    initDevices(context);
                }
            };
            context.registerReceiver(receiver, getRescanIntentFilter());
        } else if (!useReceiver && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        EnvironmentSDCardCheck.useReceiver = useReceiver;
    }

    /**
     * The three array fields are written only at the very end, so if anything fails earlier the
     * previous arrays are kept.
     */
    public static void initDevices(Context context) {
        if (userDir == null) {
            // Computed once and then shared by every Device for its fallback files and cache
            // paths, relative to the volume root as the app's own folder is on every volume.
            userDir = "Android/data/" + context.getPackageName();
        }
        StorageManager myStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Class<?> myStorageManagerClass = myStorageManager.getClass();
        List<Object> myStorageVolumes = null;
        Object[] myVolumes = null;
        int count = 0;
        try {
            // getStorageVolumes is tried first, and getVolumeList only when that reflective call
            // throws; only one of myStorageVolumes and myVolumes is filled afterwards.
            Method getVolumes = myStorageManagerClass.getMethod("getStorageVolumes");
            myStorageVolumes = (List<Object>) getVolumes.invoke(myStorageManager);
            count = myStorageVolumes == null ? 0 : myStorageVolumes.size();
        } catch (Exception e) {
            printStackTrace(e);
            try {
                Method getVolumeList = myStorageManagerClass.getMethod("getVolumeList");
                myVolumes = (Object[]) getVolumeList.invoke(myStorageManager);
                count = myVolumes == null ? 0 : myVolumes.length;
            } catch (Exception e1) {
                printStackTrace(e1);
                // With neither method available there is nothing to list, and the arrays keep
                // their previous values.
                return;
            }
        }
        try {
            // An empty volume list leaves the arrays untouched, so the getters keep returning null
            // until a scan succeeds.
            if (count == 0) return;
            Device[] volumes = new Device[count];
            for (int i = 0; i < count; i++) {
                // myVolumes is non-null only on the fallback path, and that decides which source
                // each index reads from; getDevice returns null for a volume without a path, so
                // later loops skip nulls.
                volumes[i] = getDevice(myVolumes != null ? myVolumes[i] : myStorageVolumes.get(i));
            }
            Device primary = null;
            // The primary volume is chosen in three tiers: first a volume that reports isPrimary
            // (the last such one if there are several), else the first non-removable volume, else
            // volumes[0]. The two fallback tiers set mPrimary afterwards, which leaves that
            // Device's type as it was computed at construction.
            for (int i = 0; i < count; i++) {
                if (volumes[i] == null) continue;
                if (volumes[i].isPrimary()) {
                    primary = volumes[i];
                }
            }
            if (primary == null) for (int i = 0; i < count; i++) {
                if (volumes[i] == null) continue;
                if (!volumes[i].isRemovable()) {
                    primary = volumes[i];
                    primary.mPrimary = true;
                    break;
                }
            }
            if (primary == null) {
                // volumes[0] can itself be null, and then no volume is marked primary.
                primary = volumes[0];
                if (primary != null)
                    primary.mPrimary = true;
            }
            // App-specific folders are matched to volumes by path prefix. For example,
            // "/storage/emulated/0/Android/data/<package>/files" goes to the volume at
            // "/storage/emulated/0". When several entries match one volume, the last one wins.
            File fileList[] = ContextCompat.getExternalFilesDirs(context, null);
            File cacheList[] = ContextCompat.getExternalCacheDirs(context);

            for (int i = 0; i < count; i++) {
                Device volume = volumes[i];
                if (volume == null) continue;
                if (fileList != null)
                    for (File f : fileList) {
                        // These arrays hold null entries for storage that is not currently usable.
                        if (f == null) continue;
                        if (f.getAbsolutePath().startsWith(volume.getAbsolutePath())) {
                            volume.mFiles = f;
                        }
                    }
                if (cacheList != null)
                    for (File f : cacheList) {
                        if (f == null) continue;
                        if (f.getAbsolutePath().startsWith(volume.getAbsolutePath())) {
                            volume.mCache = f;
                        }
                    }
            }
            ArrayList<Device> deviceList = new ArrayList<Device>(10);
            ArrayList<Device> internalList = new ArrayList<Device>(10);
            ArrayList<Device> externalList = new ArrayList<Device>(10);
            for (int i = 0; i < count; i++) {
                if (volumes[i] != null) {
                    deviceList.add(volumes[i]);
                    // devices also keeps unmounted volumes, but the two storage lists take only
                    // mounted or read-only-mounted ones.
                    if (volumes[i].isAvailable()) {
                        externalList.add(volumes[i]);
                        internalList.add(volumes[i]);
                    }
                }
            }
            // The internal data directory always comes first in storage. It is added to devices
            // only when a primary volume exists and is not emulated.
            Device deviceInternal = new Device(context);
            internalList.add(0, deviceInternal);

            if (primary != null && !primary.isEmulated())
                deviceList.add(0, deviceInternal);

            // Nothing is published until every step above has finished.
            devices = deviceList.toArray(new Device[deviceList.size()]);
            storage = internalList.toArray(new Device[internalList.size()]);
            externalStorage = externalList.toArray(new Device[externalList.size()]);
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    private static void printStackTrace(Exception e) {
        e.printStackTrace();
    }


    /**
     * Reads the volume path with getPath, and falls back to getDirectory when anything in the
     * first block throws. Exceptions from the fallback itself propagate to the caller. A null or
     * empty path returns null, and initDevices then skips that volume.
     */
    public static Device getDevice(Object storageVolume) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        String path = "";
        try {
            Method getPath = storageVolume.getClass().getMethod("getPath");
            path = (String) getPath.invoke(storageVolume);
            Method isRemovable = storageVolume.getClass().getMethod("isRemovable");
            Boolean removable = (Boolean) isRemovable.invoke(storageVolume);
            // A null Boolean throws here on unboxing, which sends control to the getDirectory
            // fallback.
            if (removable) {
                File fileRoot = new File(path);
                DirectoryUtils.printFiles(fileRoot, false);
            }
        } catch (Exception e) {
            printStackTrace(e);

            Method getDirectory = storageVolume.getClass().getMethod("getDirectory");
            File pathFile = (File) getDirectory.invoke(storageVolume);
            if (pathFile != null) path = pathFile.getPath();
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new Device(storageVolume, path);
    }

    /**
     * Because the Device is rooted at the volume path, File methods such as listFiles act on the
     * volume root. initDevices fills in mPrimary, mFiles and mCache after construction, through
     * package access.
     */
    public static class Device extends File {
        String mUserLabel;
        String mUuid;
        String mState;
        String mWriteState;
        String mType;
        boolean mPrimary;
        boolean mRemovable;
        boolean mEmulated;
        boolean mAllowMassStorage;
        long mMaxFileSize;

        /**
         * These hold app-specific folders on this volume. They are null until initDevices matches
         * a folder, or until getFilesDir and getCacheDir build one lazily.
         */
        File mFiles;
        File mCache;

        /**
         * Represents the app's internal storage under the data directory. Its state is fixed as
         * mounted and its access as app-only, so getAccess never probes it and getState never
         * queries Environment.
         */
        Device(Context context) {
            super(Environment.getDataDirectory().getAbsolutePath());
            mState = android.os.Environment.MEDIA_MOUNTED;
            mFiles = context.getFilesDir();
            mCache = context.getCacheDir();
            mType = TYPE_INTERNAL;
            mWriteState = WRITE_APP_ONLY;
        }

        /**
         * Fills fields by scanning every public method for a matching name, no parameters and the
         * expected return type. A method this platform lacks leaves its field at null, false or 0.
         */
        Device(Object storageVolume, String volumePath) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            super(volumePath);

            for (Method m : storageVolume.getClass().getMethods()) {
                if (m.getName().equals("getUserLabel") && m.getParameterTypes().length == 0 && m.getReturnType() == String.class) {
                    mUserLabel = (String) m.invoke(storageVolume);
                }
                if (m.getName().equals("getUuid") && m.getParameterTypes().length == 0 && m.getReturnType() == String.class) {
                    mUuid = (String) m.invoke(storageVolume);
                }
                if (m.getName().equals("getState") && m.getParameterTypes().length == 0 && m.getReturnType() == String.class) {
                    mState = (String) m.invoke(storageVolume);
                }
                if (m.getName().equals("isRemovable") && m.getParameterTypes().length == 0 && m.getReturnType() == boolean.class) {
                    mRemovable = (Boolean) m.invoke(storageVolume);
                }
                if (m.getName().equals("isPrimary") && m.getParameterTypes().length == 0 && m.getReturnType() == boolean.class) {
                    mPrimary = (Boolean) m.invoke(storageVolume);
                }
                if (m.getName().equals("isEmulated") && m.getParameterTypes().length == 0 && m.getReturnType() == boolean.class) {
                    mEmulated = (Boolean) m.invoke(storageVolume);
                }
                if (m.getName().equals("allowMassStorage") && m.getParameterTypes().length == 0 && m.getReturnType() == boolean.class) {
                    mAllowMassStorage = (Boolean) m.invoke(storageVolume);
                }

                if (m.getName().equals("getMaxFileSize") && m.getParameterTypes().length == 0 && m.getReturnType() == long.class) {
                    mMaxFileSize = (Long) m.invoke(storageVolume);
                }

            }
            // When the volume has no getState, the state comes from Environment for this path
            // instead.
            if (mState == null) mState = getState();
            if (mPrimary) {
                mType = TYPE_PRIMARY;
            } else {
                String path = getAbsolutePath().toLowerCase();
                // "sd" is tested before "usb", so a path containing both, such as "/mnt/usb_sda1",
                // where "sd" sits at index 9, is typed MicroSD.
                if (path.indexOf("sd") > 0) {
                    mType = TYPE_SD;
                } else if (path.indexOf("usb") > 0) {
                    mType = TYPE_USB;
                } else {
                    // For example, the path "/storage/1234-ABCD" gives the type "unknown
                    // /storage/1234-ABCD".
                    mType = TYPE_UNKNOWN + " " + getAbsolutePath();
                }
            }
        }

        public String getType() {
            return mType;
        }

        /**
         * Probes once and caches the result. The state moves to read_only once the root lists at
         * least one entry, to app_only once a temp file can be created in getFilesDir, and to
         * read_write once one can be created in the root. The first IOException stops the probe at
         * the last level reached, so an empty root reports none even if it is writable.
         */
        public String getAccess() {
            if (mWriteState == null) {
                try {
                    mWriteState = WRITE_NONE;
                    File files[] = listFiles();
                    if (files == null || files.length == 0) {
                        throw new IOException("root empty/unreadable");
                    }
                    mWriteState = WRITE_READ_ONLY;
                    File temp = File.createTempFile("temp", null, getFilesDir());
                    temp.delete();
                    mWriteState = WRITE_APP_ONLY;
                    temp = File.createTempFile("temp", null, this);
                    temp.delete();
                    mWriteState = WRITE_FULL;
                } catch (IOException e) {
                    Log.v(TAG, "test " + getAbsolutePath() + " ->" + mWriteState + "<- " + e.getMessage());
                }
            }
            return mWriteState;
        }

        /**
         * Goes through getState, so a removable volume reports its current mount state.
         */
        public boolean isAvailable() {
            String state = getState();
            return android.os.Environment.MEDIA_MOUNTED.equals(state) || android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }

        /**
         * A removable volume is re-queried on every call and the answer replaces the cached value;
         * a fixed volume keeps the state read at construction.
         */
        public String getState() {
            if (mRemovable || mState == null) {
                mState = Environment.getExternalStorageState(this);
            }
            return mState;
        }

        /**
         * This fallback is used only when initDevices matched no external files folder to this
         * volume.
         */
        public File getFilesDir() {
            if (mFiles == null) {
                // userDir is appended under the volume root. For example, root "/storage/X" gives
                // "/storage/X/Android/data/<package>/files". The mkdirs result is not checked.
                this.mFiles = new File(this, userDir + "/files");
                if (!mFiles.isDirectory()) mFiles.mkdirs();
            }
            return mFiles;
        }

        /**
         * Uses the same fallback as getFilesDir, but ends in "/cache".
         */
        public File getCacheDir() {
            if (mCache == null) {
                this.mCache = new File(this, userDir + "/cache");
                if (!mCache.isDirectory()) mCache.mkdirs();
            }
            return mCache;
        }

        /**
         * True for a volume that reported itself primary, or that initDevices promoted to primary.
         */
        public boolean isPrimary() {
            return mPrimary;
        }

        public boolean isRemovable() {
            return mRemovable;
        }

        public boolean isEmulated() {
            return mEmulated;
        }

        public boolean isAllowMassStorage() {
            return mAllowMassStorage;
        }

        public long getMaxFileSize() {
            return mMaxFileSize;
        }

        public String getUserLabel() {
            return mUserLabel;
        }

        public String getUuid() {
            return mUuid;
        }


        /**
         * Prints the cached fields as they are, so mWriteState is null until getAccess runs,
         * except for the internal Device.
         */
        @Override
        public String toString() {
            return "Device{" +
                    "mUserLabel='" + mUserLabel + '\'' +
                    ", mUuid='" + mUuid + '\'' +
                    ", mState='" + mState + '\'' +
                    ", mWriteState='" + mWriteState + '\'' +
                    ", mType='" + mType + '\'' +
                    ", mPrimary=" + mPrimary +
                    ", mRemovable=" + mRemovable +
                    ", mEmulated=" + mEmulated +
                    ", mAllowMassStorage=" + mAllowMassStorage +
                    ", mMaxFileSize=" + mMaxFileSize +
                    ", mFiles=" + mFiles +
                    ", mCache=" + mCache +
                    '}';
        }
    }
}
