package io.alvarix.signage.usb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.squareup.picasso.PicassoProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The part that Android, the host, does for the app and Robolectric leaves out: the user's grant
 * of storage access, the device's shared storage, a mounted USB drive, the manifest's providers.
 * Shared by the start and the tests. It also points the app's API setting at this machine, where
 * the stand-in registration server of stubs/ may run.
 */
final class Host {

    private static final String API_BASE = "signage.api.base";

    private Host() {
    }

    static void prepare() throws IOException {
        if (System.getProperty(API_BASE) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(API_BASE, "http://127.0.0.1:" + socket.getLocalPort());
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // The user allows storage access when asked, all-files access included.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        ShadowEnvironment.addExternalDir("emulated");
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Mounts a removable, read-write volume with this label at the folder. */
    static StorageVolume mountUsb(File root, String label) {
        StorageVolume volume = new StorageVolumeBuilder("usb", root, label, UserHandle.getUserHandleForUid(Process.myUid()),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build();
        StorageManager storageManager = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).addStorageVolume(volume);
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(root, true);
        return volume;
    }

    /** Starts the stand-in registration server at the address the API setting points to. */
    static java.lang.Process startRegisterServer() throws IOException {
        String port = System.getProperty(API_BASE).replaceAll(".*:", "");
        java.lang.Process server = new ProcessBuilder("python3", "stubs/register_server.py", port)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return server;
    }

    /** Lets the app's background threads and the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
