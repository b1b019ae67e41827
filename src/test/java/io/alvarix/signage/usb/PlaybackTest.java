/*
 * Runs the signage screen end to end under Robolectric with native graphics. Each test puts media
 * and config files into the app's media folder through Host, starts SignageActivity, and drives
 * the clock in 50 ms frames. Slide intervals, GIF and video repeat counts and region layouts can
 * then be checked against elapsed time. Helpers find a region's pager by its fragment tag and read
 * the model on the page it shows. A few tests build the adapter directly to check which page kind
 * and loop flag it picks.
 */
package io.alvarix.signage.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.ViewPager;

import io.alvarix.signage.usb.model.DBAnimationModel;
import io.alvarix.signage.usb.model.DBFileModel;
import io.alvarix.signage.usb.model.DBImageModel;
import io.alvarix.signage.usb.model.DBVideoModel;
import io.alvarix.signage.usb.model.ImageFileScaleType;
import io.alvarix.signage.usb.ui.activity.SignageActivity;
import io.alvarix.signage.usb.ui.adapter.ScreenSaverAdapter;
import io.alvarix.signage.usb.ui.fragment.BaseScreenSaverFragment;
import io.alvarix.signage.usb.ui.fragment.VideoScreenSaverFragment;
import io.alvarix.signage.usb.ui.view.VideoRenderMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

    /**
     * Plays the USB drive's root; JUnit creates and deletes it around each test.
     */
    @Rule
    public TemporaryFolder usb = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept so a test can pause and resume the activity it last started.
     */
    private ActivityController<SignageActivity> controller;

    private void write(String name, String text) throws Exception {
        // Overwrites any earlier file of that name, so a test can rewrite config.txt between
        // starts.
        Files.writeString(Host.media(name).toPath(), text);
    }

    /** The signage screen on what the media folder holds, as relaunched after a copy. */
    private SignageActivity start() throws Exception {
        // Runs first so the granted permissions, storage volumes and Picasso provider exist before
        // the activity reads storage.
        Host.prepare();
        Intent intent = new Intent(app, SignageActivity.class).putExtra("checkUsb", false);
        controller = Robolectric.buildActivity(SignageActivity.class, intent).setup();
        SignageActivity activity = controller.get();
        RelativeLayout content = activity.findViewById(R.id.content);
        // Regions appear in the content layout only after background work, so the test waits until
        // there is at least one.
        Host.waitFor(() -> content.getChildCount() > 0);
        Host.frame(activity, 10);
        return activity;
    }

    private static ViewPager pager(SignageActivity activity, int region) {
        // Each region's fragment is tagged tag_ plus its region number, and its pager lives in the
        // fragment's view.
        return activity.getSupportFragmentManager().findFragmentByTag("tag_" + region).requireView().findViewById(R.id.view_pager);
    }

    private static Fragment page(ViewPager pager) {
        // The adapter, not the pager, hands back the fragment at the current item.
        return ((ScreenSaverAdapter) pager.getAdapter()).getCurrentFragment(pager.getCurrentItem());
    }

    private static String showing(ViewPager pager) {
        return ((DBFileModel) ((BaseScreenSaverFragment) page(pager)).getModel()).name;
    }

    private static void play(SignageActivity activity, long millis) throws Exception {
        // Whole 50 ms frames until at least millis has passed: 2500 gives 50 frames.
        for (long ms = 0; ms < millis; ms += 50) {
            Host.frame(activity, 50);
        }
    }

    /** Plays until the condition holds, for at most ten seconds of the clock. */
    private static void playUntil(SignageActivity activity, BooleanSupplier condition) throws Exception {
        // 200 frames of 50 ms give the ten seconds.
        for (int frame = 0; frame < 200 && !condition.getAsBoolean(); frame++) {
            Host.frame(activity, 50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void imagesShowThroughPicassoOrImageDecoderAndAdvanceAfterTheSlideInterval() throws Exception {
        Host.copyMedia("image.png", Host.media("a.png"));
        Host.copyMedia("image.webp", Host.media("b.webp"));
        write("config.txt", "imageSlideInterval:3");
        SignageActivity activity = start();
        ViewPager pager = pager(activity, 1);
        // Picasso replaces the placeholder with the 64x36 image cropped to the 320x470 screen's shape.
        playUntil(activity, () -> {
            // 64x36 cropped to the 320:470 shape keeps the full height of 36 and a width of 36 *
            // 320 / 470 ≈ 24.5, which rounds to 25.
            Drawable shown = ((ImageView) page(pager).requireView().findViewById(R.id.image)).getDrawable();
            return shown.getIntrinsicWidth() == 25 && shown.getIntrinsicHeight() == 36;
        });

        // With a 3 interval the first image still shows at 2.5 s and the second by 3.5 s. Three
        // seconds later the pager has wrapped back to the first.
        play(activity, 2500);
        assertEquals("a.png", showing(pager));
        play(activity, 1000);
        assertEquals("b.webp", showing(pager));
        // The WebP page ends up with a drawable too, so both image paths named in the test put one
        // on screen.
        assertNotNull(((ImageView) page(pager).requireView().findViewById(R.id.image)).getDrawable());
        play(activity, 3000);
        assertEquals("a.png", showing(pager));
    }

    @Test
    public void gifPlaysItsRepeatCountThenTheNextPage() throws Exception {
        Host.copyMedia("clip.gif", Host.media("a.gif"));
        Host.copyMedia("image.png", Host.media("b.png"));
        write("config.txt", "gifRepeatCount:2");
        SignageActivity activity = start();
        ViewPager pager = pager(activity, 1);

        // The GIF is still up at 600 ms and has given way to the PNG by 1200 ms, after its two
        // plays.
        play(activity, 600);
        assertEquals("a.gif", showing(pager));
        // The GIF's frame, yellow in its middle, is drawn scaled and centred on the page.
        View page = page(pager).requireView();
        // getPixel returns ARGB, so 0xfffcfc00 is opaque with red and green at 0xfc and no blue.
        assertEquals(0xfffcfc00, Host.draw(page).getPixel(page.getWidth() / 2, page.getHeight() / 2));
        play(activity, 600);
        assertEquals("b.png", showing(pager));
    }

    @Test
    public void videoPlaysItsRepeatCountThenTheNextPage() throws Exception {
        Host.copyMedia("movie.mp4", Host.media("a.mp4"));
        Host.copyMedia("image.png", Host.media("b.png"));
        // An interval of 1 keeps the PNG page short, so the pager returns to the video within
        // playUntil's ten seconds.
        write("config.txt", "videoRepeatCount:2\nimageSlideInterval:1");
        SignageActivity activity = start();
        ViewPager pager = pager(activity, 1);

        play(activity, 1500);
        assertEquals("a.mp4", showing(pager));
        playUntil(activity, () -> "b.png".equals(showing(pager)));
        // Back on the video, the repeat count starts again.
        playUntil(activity, () -> "a.mp4".equals(showing(pager)));
        play(activity, 1500);
        // The video is still up 1.5 s after its return, so its count was not used up by the
        // earlier plays.
        assertEquals("a.mp4", showing(pager));
    }

    @Test
    public void aVideoAloneLoops() throws Exception {
        Host.copyMedia("movie.mp4", Host.media("a.mp4"));
        SignageActivity activity = start();
        play(activity, 500);

        PlayerView player = page(pager(activity, 1)).requireView().findViewById(R.id.player);
        // With one video the player repeats it itself, and the pager never moves.
        assertEquals(Player.REPEAT_MODE_ONE, player.getPlayer().getRepeatMode());
        // Paused and resumed, the screen plays on.
        controller.pause().resume();
        // Play-when-ready after resume shows the player was started again rather than left paused.
        assertTrue(player.getPlayer().getPlayWhenReady());
    }

    @Test
    public void nativeRenderModeUsesTheNativeVideoPage() {
        DBVideoModel video = new DBVideoModel("a.mp4");
        // The activity is only built, never created; the adapter needs just its fragment manager.
        ScreenSaverAdapter adapter = new ScreenSaverAdapter(Robolectric.buildActivity(SignageActivity.class).get()
                .getSupportFragmentManager(), new ArrayList<>(Arrays.asList(video)), VideoRenderMode.NATIVE);

        // NATIVE render mode picks VideoScreenSaverFragment for a video.
        assertTrue(adapter.getItem(0) instanceof VideoScreenSaverFragment);
    }

    @Test
    public void oneItemLoopsAndMoreDoNot() {
        ArrayList<Object> list = new ArrayList<>(Arrays.asList(new DBImageModel("a.png")));
        ScreenSaverAdapter adapter = new ScreenSaverAdapter(Robolectric.buildActivity(SignageActivity.class).get()
                .getSupportFragmentManager(), list, VideoRenderMode.MEDIA3_EXO_PLAYER);
        // A lone item gets a true loop argument.
        assertTrue(adapter.getItem(0).requireArguments().getBoolean("loop"));

        list.add(new DBAnimationModel("b.gif"));
        adapter.notifyDataSetChanged();
        // After a second item and notifyDataSetChanged, the same position gets false.
        assertFalse(adapter.getItem(0).requireArguments().getBoolean("loop"));
    }

    @Test
    public void nothingToPlayShowsWhetherADriveIsThere() throws Exception {
        SignageActivity activity = start();
        // With no media and no mounted drive, the status reports that no drive was found.
        assertEquals("Usb Drive Not Found", ((TextView) activity.findViewById(R.id.tv_usb_status)).getText().toString());

        Host.copyMedia("image.png", new File(usb.newFolder("photos"), "a.png"));
        // Mounting before the second start lets the status show the drive's label and its
        // read-write access.
        Host.mountUsb(usb.getRoot(), "STICK");
        activity = start();
        assertEquals("Usb Drive Found [STICK], Access [read_write]",
                ((TextView) activity.findViewById(R.id.tv_usb_status)).getText().toString());
    }

    @Test
    public void configTxtOnTheDriveChoosesTheModeAndReadsSettingsFromNames() throws Exception {
        // Tags in the names give the image an interval of 2 with fit scaling and the GIF a repeat
        // count of 3. The video name has no tags.
        Host.copyMedia("image.png", Host.media("promo.si_2-st_fit.png"));
        Host.copyMedia("clip.gif", Host.media("clip.rc_3.gif"));
        Host.copyMedia("movie.mp4", Host.media("c.mp4"));
        // mode:image keeps only the image out of the three files, and DYNAMIC applies its name's
        // tags.
        write("config.txt", "mode:image\nfileNameType:dynamic");
        SignageActivity activity = start();

        ArrayList<Object> list = activity.getListUI(null);
        assertEquals(1, list.size());
        DBImageModel image = (DBImageModel) list.get(0);
        assertEquals(2, image.getSlideInterval());
        assertEquals(ImageFileScaleType.FIT, image.getScaleType());

        write("config.txt", "mode:animation\nfileNameType:dynamic");
        // Rewriting the config and starting again switches to animation mode: only the GIF,
        // repeating 3 times.
        list = start().getListUI(null);
        assertEquals(3, ((DBAnimationModel) list.get(0)).getGifRepeatCount());
        assertEquals(1, list.size());
    }

    @Test
    public void screensJsonPlacesNamedRegionsEachLimitedToItsFolders() throws Exception {
        Host.copyMedia("image.png", Host.media("a.png"));
        Host.copyMedia("image.jpg", Host.media("b.jpg"));
        // Maps folder names to the media files they hold; a region picks its files through its
        // dir.
        Files.writeString(new File(app.getFilesDir(), "dir_info_file.json").toPath(), "{\"left\":[\"a.png\"],\"right\":[\"b.jpg\"]}");
        // Empty has equal x1 and x2, so it has no width. Right starts at an absolute 200 px and
        // ends at 100% of the width. Other names a dir absent from the map.
        write("screens.json", "{\"screens\":["
                + "{\"name\":\"Left\",\"show_name\":true,\"x1\":0,\"y1\":0,\"x2\":50,\"y2\":100,\"dir\":\"left\"},"
                + "{\"name\":\"Empty\",\"x1\":10,\"y1\":0,\"x2\":10,\"y2\":100},"
                + "{\"name\":\"Right\",\"x1\":200,\"x1_type\":\"abs\",\"y1\":0,\"x2\":100,\"y2\":50,\"dir\":\"right\"},"
                + "{\"name\":\"Other\",\"x1\":0,\"y1\":50,\"x2\":100,\"y2\":100,\"dir\":\"missing\"}]}");
        SignageActivity activity = start();

        RelativeLayout content = activity.findViewById(R.id.content);
        // Empty is dropped and three regions remain, numbered 1 to 3 in order, so Right becomes
        // region 2.
        assertEquals(3, content.getChildCount());
        RelativeLayout.LayoutParams right = (RelativeLayout.LayoutParams) content.findViewById(2).getLayoutParams();
        // On the 320x470 screen: width 320 - 200 = 120 and height 50% of 470 = 235.
        assertEquals(120, right.width);
        assertEquals(235, right.height);
        assertEquals(200, right.leftMargin);
        TextView leftName = activity.getSupportFragmentManager().findFragmentByTag("tag_1").requireView().findViewById(R.id.name);
        assertEquals(View.VISIBLE, leftName.getVisibility());
        assertEquals("Left", leftName.getText().toString());
        assertEquals(1, pager(activity, 1).getAdapter().getCount());
        assertEquals("a.png", showing(pager(activity, 1)));
        assertEquals("b.jpg", showing(pager(activity, 2)));
        // Other's dir is missing from the map, so its pager gets both media files.
        assertEquals(2, pager(activity, 3).getAdapter().getCount());
    }

    @Test
    public void whenNoRegionHasASizeOneFullScreenRegionStays() throws Exception {
        // x1 of 50 beyond x2 of 40 leaves no region with a size.
        write("screens.json", "{\"screens\":[{\"x1\":50,\"y1\":0,\"x2\":40,\"y2\":100}]}");
        SignageActivity activity = start();

        RelativeLayout content = activity.findViewById(R.id.content);
        assertEquals(1, content.getChildCount());
        // The region that stays fills the whole screen.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, content.getChildAt(0).getLayoutParams().width);
    }
}
