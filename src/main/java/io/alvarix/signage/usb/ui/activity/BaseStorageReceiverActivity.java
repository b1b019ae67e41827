/*
 * Adds storage permission handling and USB media detection on top of the file-list activity.
 * onCreate registers the all-files settings launcher, checks or requests storage permission, and
 * builds a receiver for media mount and removal broadcasts. That receiver is registered only
 * between onStart and onStop. A mount starts StorageUtils.copyUSBData with this activity as the
 * StorageCopyCallback, and the callbacks toast progress and track usbProcessRunning. Permission
 * results from both the runtime dialog and the settings screen go to onPermissionAction, which
 * reconfigures the activity and runs the launch copy in usbCheck.
 */
package io.alvarix.signage.usb.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import io.alvarix.signage.usb.misc.cmd.CommandUtil;
import io.alvarix.signage.usb.misc.util.LogUtils;
import io.alvarix.signage.usb.storage.CountDataModel;
import io.alvarix.signage.usb.storage.StorageCopyCallback;
import io.alvarix.signage.usb.utils.IntentUtils;
import io.alvarix.signage.usb.utils.StorageUtils;

import java.io.File;

public abstract class BaseStorageReceiverActivity extends BaseSignageFileListActivity implements StorageCopyCallback {
    private static final String TAG = "BaseStorageReceiverActivity";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request.
     */
    private static final int RC_PERMISSION = 1245;

    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;
    /**
     * Set in readIntent from the checkUsb extra, which defaults to true. usbCheck clears it after
     * copying, so the launch copy runs once per activity instance.
     */
    private boolean checkUsbOnLaunch;
    private boolean isRunning;

    /**
     * True from deleteProcessStart until copyProcessEnd; removal broadcasts trigger refreshUI only
     * during that window.
     */
    private boolean usbProcessRunning;

    private ActivityResultLauncher<String> launcherFilesFullAccess;
    /**
     * Starts true only on R and later. It is cleared before each settings launch and set again
     * when a launch succeeds. If no settings screen can be launched it stays false, and later
     * checks never try to launch one again.
     */
    private boolean hasFullAccessFileActivityFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any permission check, because hasManageStoragePermission may launch it
        // and AndroidX requires result launchers to be registered before the activity is started.
        initContract();

        hasFullAccessFileActivityFound = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

        // Passing false means no settings screen is launched here; the grants are only read.
        if (hasStoragePermission(false))
            configActivity();
        else
            requestStoragePermission();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcast handling is moved onto the UI thread, where the toasts run and the
                // copy is started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String action = intent.getAction();
                        // Storage mounted: copy the signage data from it
                        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                            // The mounted volume from the broadcast extra tells copyUSBData which
                            // storage to copy from.
                            StorageVolume storageVolume = intent.getParcelableExtra(StorageVolume.EXTRA_STORAGE_VOLUME);
                            Toast.makeText(context, "ACTION_MEDIA_MOUNTED", Toast.LENGTH_SHORT).show();

                            StorageUtils.copyUSBData(mContext, storageVolume, BaseStorageReceiverActivity.this);
                        } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                            Toast.makeText(context, "ACTION_MEDIA_REMOVED", Toast.LENGTH_SHORT).show();

                            // A removal only matters while a delete or copy is in progress; in
                            // that case the signage activity is relaunched.
                            if (usbProcessRunning)
                                refreshUI();
                        } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                            Toast.makeText(context, "ACTION_MEDIA_BAD_REMOVAL", Toast.LENGTH_SHORT).show();

                            if (usbProcessRunning)
                                refreshUI();
                        }
                    }
                });
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: data URI, and without this scheme the filter would not
        // match them.
        intentFilter.addDataScheme("file");
        // usbCheck uses the checking variant. On R and later without the all-files grant, it may
        // open the settings screen here and skip the copy until the result comes back.
        usbCheck();
    }

    private void initContract() {
        launcherFilesFullAccess = registerForActivityResult(new ActivityResultContract<String, Boolean>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, @NonNull String input) {
                // The app-specific action gets a package: URI naming this app, while the fallback
                // general action takes no data.
                if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(input)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    return intent;
                } else {
                    return new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                }
            }

            @Override
            public Boolean parseResult(int resultCode, @Nullable Intent intent) {
                // The callback does not use this result; it re-reads the grants instead.
                return resultCode == RESULT_OK;
            }
        }, new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                // Passing false re-reads the grants without reopening the settings screen, so
                // backing out without granting does not loop.
                onPermissionAction(false);
            }
        });
    }

    private void requestStoragePermission() {
        // Below M nothing is requested; on M and later the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSION);
    }

    private boolean hasStoragePermission() {
        return hasStoragePermission(true);
    }

    /**
     * When check is true, the R-and-later path may launch the all-files settings screen. When
     * false, it only reads the WRITE_EXTERNAL_STORAGE and all-files grants.
     */
    private boolean hasStoragePermission(boolean check) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermissionWriteStorage = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // The all-files check runs first, so with check true it may open the settings screen
            // even when WRITE_EXTERNAL_STORAGE is already granted.
            return hasManageStoragePermission(check) || hasPermissionWriteStorage;
        }
        return true;
    }

    /**
     * Returns false below R, or while a settings screen has just been opened. When check is false
     * it returns the all-files grant. Otherwise it returns true.
     */
    private boolean hasManageStoragePermission(boolean check) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!check)
                return Environment.isExternalStorageManager();
            if (hasFullAccessFileActivityFound && !Environment.isExternalStorageManager()) {
                hasFullAccessFileActivityFound = false;
                try {
                    launcherFilesFullAccess.launch(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    hasFullAccessFileActivityFound = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        launcherFilesFullAccess.launch(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        hasFullAccessFileActivityFound = true;
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();

                        // No settings screen available: try granting the app op through root
                        try {
                            // Tried only when neither settings action resolves. A failure here is
                            // only logged, and the method then reports true.
                            CommandUtil.runCmd("su", "appops set --uid " + getPackageName() + " MANAGE_EXTERNAL_STORAGE allow");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Example on R without the grant: the first checked call opens a settings screen
                // and returns false. When the user returns, the callback re-reads the grants with
                // check false, and the next checked call sees the grant and returns true.
                if (hasFullAccessFileActivityFound)
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private void usbCheck() {
        boolean hasStorage = hasStoragePermission();
        // Copies only when the launch flag is set and permission is held, then clears the flag.
        if (checkUsbOnLaunch && hasStorage) {
            StorageUtils.copyUSBData(mContext, this);
            checkUsbOnLaunch = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This is the result of the runtime request; check is true here, so on R and later the
        // all-files screen may be opened next.
        if (requestCode == RC_PERMISSION)
            onPermissionAction(true);
    }

    @Override
    protected void readIntent() {
        checkUsbOnLaunch = getIntent().getBooleanExtra("checkUsb", true);
    }

    private void onPermissionAction(boolean check) {
        configActivity();
        if (hasStoragePermission(check))
            usbCheck();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so media broadcasts are handled only while
        // the activity is started.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void configView() {
    }

    @Override
    protected boolean initActivityOnCreate() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public void usbFound(boolean found) {
        toast("USB Signage".concat((found ? " DIR FOUND" : " DIR NOT FOUND")));
    }

    @Override
    public void deleteProcessStart() {
        usbProcessRunning = true;
        toast("Old Media file deleting...");
    }

    @Override
    public void copyProcessStart(String usbLabel, String usbPath) {
        toast("Copy USB files into System Start...");
    }

    @Override
    public void copyingFile(File sourceFile, File destFile, float percentage, long copiedSize, String message) {
        LogUtils.sysOut(TAG.concat(".copyingFile"), message);
    }

    @Override
    public void copyingFile(CountDataModel model) {
    }

    @Override
    public void copyProcessEnd() {
        toast("USB Media files copied");
        usbProcessRunning = false;
    }

    @Override
    public void refreshUI() {
        // Posted to the UI thread so the relaunch happens there whichever thread calls refreshUI.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntentUtils.launchSignageActivity(mContext, false);
            }
        });
    }
}
