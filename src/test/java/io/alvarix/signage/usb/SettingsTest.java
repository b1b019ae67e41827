/*
 * Robolectric tests for the settings side of the app: five taps on the signage screen open the
 * settings list, the file lists filter media by kind, and the config editor checks and saves its
 * fields. They also cover renaming single files from their config screens and the idle timeout
 * that brings back the signage screen. Each activity is built through start, after Host.prepare.
 * Fields are reached by the id of their outer TextInputLayout and then the inner input id that
 * every field shares. The contents of config.txt in the media folder decide whether file names are
 * dynamic, and dynamic names carry the per-file settings.
 */
package io.alvarix.signage.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import io.alvarix.signage.usb.model.DBImageModel;
import io.alvarix.signage.usb.model.DBVideoModel;
import io.alvarix.signage.usb.ui.activity.SettingsActivity;
import io.alvarix.signage.usb.ui.activity.SettingsConfigActivity;
import io.alvarix.signage.usb.ui.activity.SettingsImageConfigActivity;
import io.alvarix.signage.usb.ui.activity.SettingsVideoConfigActivity;
import io.alvarix.signage.usb.ui.activity.SignageActivity;
import io.alvarix.signage.usb.ui.activity.SignageFileListActivity;
import io.alvarix.signage.usb.ui.listener.MultiTapDetector;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; one test mounts it as a
     * drive that holds a Signage folder.
     */
    @Rule
    public TemporaryFolder usb = new TemporaryFolder();

    /**
     * Gives a context for a bare View, and the shadow whose started activities the idle-timeout
     * test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Host.prepare runs before every build; setup() takes the activity through create, start and
     * resume, so its views exist when the call returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        Host.prepare();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Every field uses the same inner ids, so only this outer id tells the fields apart.
     */
    private static TextInputLayout field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        TextView input = field(activity, id).findViewById(R.id.edit_text_number);
        input.setText(text);
    }

    /**
     * Passing false to setText fills the dropdown without filtering, so no suggestion popup opens
     * and the text stays exactly as given.
     */
    private static void choose(Activity activity, int id, String text) {
        ((AutoCompleteTextView) field(activity, id).findViewById(R.id.auto_complete_text_view)).setText(text, false);
    }

    /**
     * Idling the main looper runs the work the save posts, so the asserts that follow see its
     * files, toasts and finishing state.
     */
    private static void save(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_action_save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveTapsOpenSettingsWithItsEntriesAndBackReturnsToTheSignageScreen() throws Exception {
        // checkUsb is false here, and the back step at the end expects the same false value to
        // come back.
        SignageActivity signage = start(SignageActivity.class, new Intent().putExtra("checkUsb", false));
        View tapArea = signage.findViewById(R.id.multi_tap_open_settings);
        // Five taps matches the count the settings area needs.
        for (int i = 0; i < 5; i++) {
            Host.tap(tapArea);
        }
        Intent opened = Host.nextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        // Settings is started with the very intent the signage screen sent.
        SettingsActivity settings = start(SettingsActivity.class, opened);
        ListView list = settings.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // A null row stays null instead of failing the cast, so a missing title shows up as a
            // failed list comparison.
            rows.add(row == null ? null : ((SettingsActivity.Data) row).title);
        }
        // Only the first four rows are checked; more rows may follow.
        assertEquals(List.of("IMAGE", "ANIMATION", "VIDEO", "Config"), rows.subList(0, 4));
        assertTrue(Host.texts(settings.getWindow().getDecorView()).contains("Version: 1.0 (1)"));

        // Going back starts a new signage screen rather than just finishing, and it passes
        // checkUsb as false; the default of true on the getter makes a missing extra fail the
        // check.
        settings.onBackPressed();
        Intent back = Host.nextStartedActivity();
        assertEquals(SignageActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("checkUsb", true));
    }

    @Test
    @Config(instrumentedPackages = "io.alvarix.signage.usb.ui.listener")
    public void multiTapFiresOnTheExactCountWithinThreeSeconds() {
        // A one-element array lets the lambda change the count.
        int[] fired = new int[1];
        MultiTapDetector detector = new MultiTapDetector(5, () -> fired[0]++);
        View view = new View(app);
        view.setOnTouchListener(detector);
        // Four taps, then 3.1 s of clock time: the next tap falls outside the window, so it starts
        // a new count and nothing fires.
        for (int i = 0; i < 4; i++) {
            Host.tap(view);
        }
        // Instrumented, the detector reads the clock that Robolectric runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Host.tap(view);
        assertEquals(0, fired[0]);
        // The tap at the line before plus these five give six taps in the window. The count
        // reaches five on the loop's fourth tap and fires; the sixth tap does not fire again, so
        // the total stays at one.
        for (int i = 0; i < 5; i++) {
            Host.tap(view);
        }
        assertEquals(1, fired[0]);
    }

    /**
     * The title is the mode in upper case. The wait lasts until the adapter holds at least one
     * row, because the rows arrive after setup returns.
     */
    private static SignageFileListActivity fileList(String modeType) throws Exception {
        SignageFileListActivity list = start(SignageFileListActivity.class,
                new Intent().putExtra("title", modeType.toUpperCase()).putExtra("modeType", modeType));
        Host.waitFor(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Measuring and laying out at 480x800 makes the RecyclerView create its child views. Child
     * index matches adapter position only while the list sits at its top.
     */
    private static View row(SignageFileListActivity list, int position) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.getChildAt(position);
    }

    /**
     * Returns null for a hidden view, so a hidden line differs from an empty one.
     */
    private static String rowText(View row, int id) {
        TextView text = row.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void fileListShowsTheFilesOfItsKindAndATapOpensTheFilesConfig() throws Exception {
        // The si_5 and st_fit parts of the name are what the info line reads back as slide
        // interval 5 and scale type fit.
        Host.copyMedia("image.png", Host.media("promo.si_5-st_fit.png"));
        // The GIF does not count in the image list, which holds one row.
        Host.copyMedia("clip.gif", Host.media("clip.gif"));
        // fileNameType dynamic is what makes the per-file settings show under each row.
        Files.writeString(Host.media("config.txt").toPath(), "fileNameType:dynamic");
        SignageFileListActivity list = fileList("image");

        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("promo.si_5-st_fit.png", rowText(row, R.id.text_view));
        assertEquals("0.16 KB", rowText(row, R.id.text_view_details));
        assertEquals("Scale Type: fit\nSlide Interval: 5", rowText(row, R.id.text_view_info));

        // A tap shows the file name as a toast and opens the image config with the file's
        // DBImageModel as the file extra.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("promo.si_5-st_fit.png", ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingsImageConfigActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("promo.si_5-st_fit.png", ((DBImageModel) opened.getParcelableExtra("file")).name);
    }

    @Test
    public void fileListWithoutFilesOfItsKindShowsTheEmptyMessage() throws Exception {
        Host.copyMedia("image.png", Host.media("a.png"));
        // Only a PNG exists, so the video list has no rows.
        SignageFileListActivity list = start(SignageFileListActivity.class, new Intent().putExtra("modeType", "video"));
        Host.waitFor(() -> list.findViewById(R.id.empty_msg).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, list.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void configEditorShowsStoredValuesAndSavesToMediaAndTheChosenDrive() throws Exception {
        // The stored mode is lower-case video and shows in the field as VIDEO.
        Files.writeString(Host.media("config.txt").toPath(), "mode:video\nimageSlideInterval:20");
        File signage = usb.newFolder("Signage");
        // The label has spaces around it; the storage value that gets saved is STICK.
        Host.mountUsb(usb.getRoot(), " Stick ");
        SettingsConfigActivity editor = start(SettingsConfigActivity.class, new Intent().putExtra("title", "Config"));
        AutoCompleteTextView mode = field(editor, R.id.spinner_mode).findViewById(R.id.auto_complete_text_view);
        TextView interval = field(editor, R.id.layout_image_slide_interval).findViewById(R.id.edit_text_number);
        assertEquals("VIDEO", mode.getText().toString());
        assertEquals("20", interval.getText().toString());

        choose(editor, R.id.spinner_storage, "STICK");
        choose(editor, R.id.spinner_file_name_type, "DYNAMIC");
        type(editor, R.id.layout_image_slide_interval, "15");
        save(editor);

        // Keys are written in a fixed order. Scale type CENTERCROP and the two repeat counts of 1
        // appear even though config.txt never held them.
        String saved = "storage:STICK\nmode:VIDEO\nfileNameType:DYNAMIC\nimageScaleType:CENTERCROP\n"
                + "imageSlideInterval:15\ngifRepeatCount:1\nvideoRepeatCount:1";
        assertEquals(saved, Files.readString(Host.media("config.txt").toPath()));
        // The same text also goes to config.txt in the drive's Signage folder.
        assertEquals(saved, Files.readString(new File(signage, "config.txt").toPath()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void configEditorSavesNothingWhileAFieldIsOutOfRangeOrEmpty() throws Exception {
        SettingsConfigActivity editor = start(SettingsConfigActivity.class, new Intent());
        // No drive is mounted in this test, so the save that succeeds writes to Downloads.
        File downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "config.txt");

        // 101 is rejected and the field border turns red; 0 is rejected as well, while 100 is
        // accepted later.
        type(editor, R.id.layout_gif_repeat_count, "101");
        save(editor);
        assertEquals(Color.RED, field(editor, R.id.layout_gif_repeat_count).getBoxStrokeColor());
        type(editor, R.id.layout_gif_repeat_count, "0");
        save(editor);
        assertFalse(Host.media("config.txt").exists());

        type(editor, R.id.layout_gif_repeat_count, "100");
        // An empty mode blocks the save even after the repeat count is fixed.
        choose(editor, R.id.spinner_mode, "");
        save(editor);
        assertEquals(Color.RED, field(editor, R.id.spinner_mode).getBoxStrokeColor());
        assertFalse(Host.media("config.txt").exists() || editor.isFinishing());

        choose(editor, R.id.spinner_mode, "IMAGE");
        save(editor);
        // Only the Downloads copy is checked after the save.
        assertTrue(Files.readString(downloads.toPath()).contains("mode:IMAGE\n"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void dynamicImageSaveRenamesTheFileAndTheListReloads() throws Exception {
        Host.copyMedia("image.jpg", Host.media("IMG.jpg"));
        Files.writeString(Host.media("config.txt").toPath(), "fileNameType:dynamic");
        SignageFileListActivity list = fileList("image");
        row(list, 0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        SettingsImageConfigActivity config = start(SettingsImageConfigActivity.class, opened);
        // The file IMG.jpg splits into a name field IMG and an extension field jpg.
        assertEquals("IMG", ((TextView) field(config, R.id.layout_file_name).findViewById(R.id.edit_text_number)).getText().toString());
        assertEquals("jpg", ((TextView) field(config, R.id.layout_file_ext).findViewById(R.id.edit_text_number)).getText().toString());

        choose(config, R.id.spinner_image_scale_type, "FIT");
        type(config, R.id.layout_image_slide_interval, "15");
        save(config);

        // The new settings are written into the name as st_fit-si_15, between the base name and
        // the extension.
        assertTrue(Host.media("IMG.st_fit-si_15.jpg").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        // The rename is sent back to the list as RESULT_OK, which makes it reload and show the new
        // name and info.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, null);
        Host.waitFor(() -> "IMG.st_fit-si_15.jpg".equals(rowText(row(list, 0), R.id.text_view)));
        assertEquals("Scale Type: fit\nSlide Interval: 15", rowText(row(list, 0), R.id.text_view_info));
    }

    @Test
    public void fixedNamesOfferNoSaveAndHideTheSettings() throws Exception {
        // No config.txt is written here, so names are not dynamic.
        DBImageModel image = new DBImageModel("a.png");
        image.fileUri = Uri.fromFile(Host.copyMedia("image.png", Host.media("a.png")));
        SettingsImageConfigActivity config = start(SettingsImageConfigActivity.class, new Intent().putExtra("file", image));

        // A menu is built and passed to onCreateOptionsMenu directly, so the save item's
        // visibility can be read.
        MenuBuilder menu = new MenuBuilder(config);
        config.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_action_save).isVisible());
        assertEquals(View.GONE, config.findViewById(R.id.spinner_image_scale_type).getVisibility());
        assertEquals(View.GONE, config.findViewById(R.id.layout_image_slide_interval).getVisibility());
    }

    @Test
    public void dynamicVideoSaveReplacesTheRepeatCountInItsName() throws Exception {
        Files.writeString(Host.media("config.txt").toPath(), "fileNameType:dynamic");
        // rc_2 in the name holds the repeat count; saving 3 replaces it with rc_3.
        DBVideoModel video = new DBVideoModel("clip.rc_2.mp4");
        video.fileUri = Uri.fromFile(Host.copyMedia("movie.mp4", Host.media("clip.rc_2.mp4")));
        SettingsVideoConfigActivity config = start(SettingsVideoConfigActivity.class, new Intent().putExtra("file", video));

        type(config, R.id.layout_video_repeat_count, "3");
        save(config);

        assertTrue(Host.media("clip.rc_3.mp4").exists());
        assertFalse(Host.media("clip.rc_2.mp4").exists());

        // The entry still names clip.rc_2.mp4, which is gone, so this rename fails.
        SettingsVideoConfigActivity stale = start(SettingsVideoConfigActivity.class, new Intent().putExtra("file", video));
        type(stale, R.id.layout_video_repeat_count, "4");
        save(stale);
        // A failed rename leaves the screen open and shows a toast.
        assertFalse(stale.isFinishing());
        assertTrue(ShadowToast.showedToast("Rename Failed"));
    }

    @Test
    public void settingsLeftAMinuteWithoutInteractionBringBackTheSignageScreen() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // 50 s pass, a user interaction, then 50 s more: nothing starts yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        settings.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertNull(shadowOf(app).getNextStartedActivity());

        // 11 s more make 61 s since the last interaction, which passes the timeout, and the
        // signage screen is started from the application context.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(SignageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
