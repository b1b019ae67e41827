package io.alvarix.signage.usb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import io.alvarix.signage.usb.utils.DirectoryUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The part that Android, the host, does for the app and Robolectric leaves out: the user's grant
 * of storage access, the device's shared storage (with its Download folder), a mounted USB drive,
 * the manifest's providers, a drive plugged in or pulled out while the app runs.
 * Shared by the start and the tests. It also points the app's API setting at this machine, where
 * the stand-in registration server of stubs/ may run.
 */
final class Host {

    private static final String API_BASE = "signage.api.base";

    private Host() {
    }

    static void prepare() throws IOException, InterruptedException {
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
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // The device's own shared storage: the primary volume, emulated, never removable.
        addVolume(new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(), "Internal shared storage",
                UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Picasso averages transformed sizes over its count of decodes, and Robolectric drops the
        // statistics still queued when a test ends; a decode counted first keeps a later transform
        // from dividing by zero, which would stop Picasso's statistics thread for the tests after.
        if (Picasso.get().getSnapshot().originalBitmapCount == 0) {
            Picasso.get().load(copyMedia("image.png", new File(app.getCacheDir(), "counted.png"))).fetch();
            waitFor(() -> Picasso.get().getSnapshot().originalBitmapCount > 0);
        }
    }

    private static StorageManager storageManager() {
        return (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
    }

    private static void addVolume(StorageVolume volume) {
        shadowOf(storageManager()).addStorageVolume(volume);
    }

    /** Mounts a removable, read-write volume with this label at the folder. */
    static StorageVolume mountUsb(File root, String label) {
        StorageVolume volume = new StorageVolumeBuilder("usb", root, label, UserHandle.getUserHandleForUid(Process.myUid()),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build();
        addVolume(volume);
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(root, true);
        return volume;
    }

    /** Plugs the folder in as a removable drive while the app runs, announced as Android does. */
    static StorageVolume plugUsb(File root, String label) {
        StorageVolume volume = mountUsb(root, label);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root))
                .putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, volume));
        return volume;
    }

    /** Pulls the drive out: it leaves the device's volumes, announced as Android does. */
    static void unplugUsb(StorageVolume volume) {
        StorageVolume[] volumes = shadowOf(storageManager()).getVolumeList();
        shadowOf(storageManager()).resetStorageVolumeList();
        for (StorageVolume other : volumes) {
            if (!other.equals(volume)) {
                addVolume(other);
            }
        }
        ShadowEnvironment.setExternalStorageState(volume.getDirectory(), Environment.MEDIA_REMOVED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(volume.getDirectory())));
    }

    /** Starts the stand-in registration server at the address the API setting points to. */
    static java.lang.Process startRegisterServer() throws IOException {
        String port = System.getProperty(API_BASE).replaceAll(".*:", "");
        java.lang.Process server = new ProcessBuilder("python3", "stubs/register_server.py", port)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return server;
    }

    /** Copies a test media file (src/test/resources/media) to the given file. */
    static File copyMedia(String name, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = Host.class.getResourceAsStream("/media/" + name)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return to;
    }

    /** A file of the app's media folder. */
    static File media(String name) {
        return new File(DirectoryUtils.getMediaDir(RuntimeEnvironment.getApplication()), name);
    }

    /** One tap of the user's finger on the view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The texts shown under the view, in layout order: visible, not empty. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The next activity the app starts, once it has started one. */
    static Intent nextStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Lets the app's background threads and the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * One display frame of that many milliseconds: background threads get a moment, the main
     * looper's clock advances, and the window on screen is drawn, as the display does (Robolectric
     * draws no views itself).
     */
    static void frame(Activity onScreen, long millis) throws InterruptedException {
        Thread.sleep(Math.min(millis, 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View root = onScreen.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            draw(root);
        }
    }

    /** The view drawn into a bitmap of its size. */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
