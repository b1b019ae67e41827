/*
 * Runs the USB import end to end under Robolectric. Each test builds a fake drive in a temporary
 * folder, then either mounts it through Host and starts SignageActivity, or calls DirectoryUtils
 * directly. It then checks the app's media directory, the intent the activity started, the
 * on-screen text and the toasts. The tests that build the activity call Host.prepare first. The
 * two DirectoryUtils tests skip it and touch only temporary folders.
 */
package io.alvarix.signage.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.widget.TextView;

import io.alvarix.signage.usb.storage.CopyFileCallback;
import io.alvarix.signage.usb.storage.CountDataModel;
import io.alvarix.signage.usb.ui.activity.SignageActivity;
import io.alvarix.signage.usb.utils.DirectoryUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsbImportTest {

    /**
     * JUnit gives each test a fresh root and deletes it afterwards, so every test's drive starts
     * empty.
     */
    @Rule
    public TemporaryFolder usb = new TemporaryFolder();

    /**
     * The activity and the assertions share this application, so getMediaDir and getFilesDir
     * resolve to the same folders on both sides.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(File file, String text) throws Exception {
        // Files.writeString does not create parent folders, and callers pass nested paths such as
        // videos/screens.json.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * A sorted set makes the comparison independent of the order File.list returns.
     */
    private static TreeSet<String> names(File dir) {
        return new TreeSet<>(Arrays.asList(dir.list()));
    }

    @Test
    public void startCopiesTheSignageFolderFlatShowingProgressThenRelaunches() throws Exception {
        Host.prepare();
        // The mixed-case name shows that the signage folder is found whatever its case.
        File signage = usb.newFolder("sIgNaGe");
        Host.copyMedia("image.png", new File(signage, "a.png"));
        Host.copyMedia("clip.gif", new File(signage, "left/b.gif"));
        write(new File(signage, "config.txt"), "mode:all");
        write(new File(signage, "notes.txt"), "not media");
        Host.mountUsb(usb.getRoot(), "KINGSTON");

        SignageActivity activity = Robolectric.buildActivity(SignageActivity.class).setup().get();
        Intent relaunch = Host.nextStartedActivity();

        assertEquals(SignageActivity.class.getName(), relaunch.getComponent().getClassName());
        // The default here is true, so the assertion passes only if the extra is present and
        // false.
        assertFalse(relaunch.getBooleanExtra("checkUsb", true));
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // b.gif from left/ lands at the top level and .nomedia is added. config.txt is kept while
        // notes.txt is dropped.
        assertEquals(new TreeSet<>(Arrays.asList(".nomedia", "a.png", "b.gif", "config.txt")), names(DirectoryUtils.getMediaDir(app)));
        JSONObject dirInfo = new JSONObject(Files.readString(new File(app.getFilesDir(), "dir_info_file.json").toPath()));
        // The subfolder a flattened file came from is recorded as folder name to list of file
        // names.
        assertEquals("{\"left\":[\"b.gif\"]}", dirInfo.toString());
        assertEquals("Copying from - KINGSTON", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        // Three files count: a.png, b.gif and config.txt. notes.txt is not counted.
        assertEquals("(3/3)", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.title)).getText().toString().endsWith("100.00 %"));
        assertTrue(ShadowToast.showedToast("USB Media files copied"));
    }

    @Test
    public void allFilesAccessGrantedInSettingsStartsTheCopy() throws Exception {
        Host.prepare();
        // The legacy write permission is denied and the all-files app op errors, so the activity
        // has no storage access and sends the user to the settings screen.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Host.copyMedia("image.png", new File(usb.newFolder("Signage"), "a.png"));
        Host.mountUsb(usb.getRoot(), "STICK");
        SignageActivity activity = Robolectric.buildActivity(SignageActivity.class).setup().get();
        Intent settings = Host.nextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // The op is granted before the result arrives, as if the user had switched it on in
        // settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        Host.waitFor(() -> new File(DirectoryUtils.getMediaDir(app), "a.png").exists());
    }

    @Test
    public void mountedDriveIsImportedAndADriveWithoutSignageFolderIsReported() throws Exception {
        Host.prepare();
        // No drive is mounted yet, so startup only reports the missing folder.
        SignageActivity activity = Robolectric.buildActivity(SignageActivity.class).setup().get();
        Host.waitFor(() -> ShadowToast.showedToast("USB Signage DIR NOT FOUND"));

        Host.copyMedia("image.png", new File(usb.newFolder("Signage"), "a.png"));
        StorageVolume volume = Host.mountUsb(usb.getRoot(), "STICK");
        // The mount broadcast carries the volume, and the import then runs against the newly
        // mounted drive.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb.getRoot()))
                .putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, volume));
        // Consumes the relaunch intent; only the copied file is checked.
        Host.nextStartedActivity();

        assertTrue(new File(DirectoryUtils.getMediaDir(app), "a.png").exists());
    }

    @Test
    public void removingTheDriveRelaunchesOnlyWhileACopyRuns() throws Exception {
        Host.prepare();
        SignageActivity activity = Robolectric.buildActivity(SignageActivity.class).setup().get();
        Intent removed = new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(usb.getRoot()));

        activity.sendBroadcast(removed);
        // Idling the main looper delivers the broadcast before the check. Without a copy running,
        // removal starts nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // After deleteProcessStart, the same removal does relaunch SignageActivity.
        activity.deleteProcessStart();
        activity.sendBroadcast(removed);
        assertEquals(SignageActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copySkipsHiddenEmptyAndUnsupportedFilesAndCountsAlike() throws Exception {
        File signage = usb.newFolder("Signage");
        // The uppercase extension is still accepted, so the extension check ignores case.
        Host.copyMedia("image.jpg", new File(signage, "A.JPG"));
        Host.copyMedia("movie.mp4", new File(signage, "videos/deep/c.mp4"));
        write(new File(signage, "videos/screens.json"), "{}");
        // A hidden file, a file inside a hidden folder, a zero-byte file and a pdf are all
        // skipped.
        Host.copyMedia("image.png", new File(signage, ".hidden.png"));
        Host.copyMedia("image.png", new File(signage, ".folder/d.png"));
        new File(signage, "empty.png").createNewFile();
        write(new File(signage, "readme.pdf"), "x");
        File media = usb.newFolder("media");
        CountDataModel count = new CountDataModel();

        // A null callback is accepted.
        DirectoryUtils.copyMediaFiles(signage, media, count, null);

        assertEquals(new TreeSet<>(Arrays.asList("A.JPG", "c.mp4", "screens.json")), names(media));
        assertEquals(3, count.getCurrent());
        // The copy counter and the pre-count agree, which keeps the progress text at (n/n).
        assertEquals(3, DirectoryUtils.getFileCount(signage));
    }

    @Test
    public void aFileThatCannotBeReadLeavesNoCopyBehind() throws Exception {
        File signage = usb.newFolder("Signage");
        File source = new File(signage, "a.png");
        Host.copyMedia("image.png", source);
        File media = usb.newFolder("media");

        DirectoryUtils.copyMediaFiles(signage, media, new CountDataModel(), new CopyFileCallback() {
            public void copyingFile(File sourceFile, File destFile, float percentage, long copiedSize, String message) { }
            // Deleting the source in this callback makes the read fail. An empty media folder
            // therefore means this overload runs before the source is opened and a failed copy
            // leaves no partial file.
            public void copyingFile(CountDataModel data) { source.delete(); }
        });

        assertEquals(0, media.list().length);
    }
}
