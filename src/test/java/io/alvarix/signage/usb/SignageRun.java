/*
 * Plays the app on a virtual clock in 100 ms steps. Each step renders the top activity, brings up
 * the activities the app started and pops finished ones, then prints what changed. It prints
 * screen texts, what each signage region shows, toasts and the copy progress, and performs any
 * user action due at that step. The activity stack and startIntents are pushed and popped
 * together, so each controller keeps the intent that started it for handing back its result. The
 * showing map remembers the last printed value per key, which keeps repeats from being printed.
 * The last screen is saved as a PNG at the end.
 */
package io.alvarix.signage.usb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import io.alvarix.signage.usb.model.DBFileModel;
import io.alvarix.signage.usb.ui.activity.SignageActivity;
import io.alvarix.signage.usb.ui.adapter.ScreenSaverAdapter;
import io.alvarix.signage.usb.ui.fragment.BaseScreenSaverFragment;
import io.alvarix.signage.usb.ui.fragment.ScreenFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app as Android would, with Robolectric as the host. Not a test: surefire
 * leaves it out of `mvn test`; the README runs it with -Dtest=SignageRun -Dusb=FOLDER -Dseconds=N.
 * The folder stands for a USB drive (label: -Dlabel, default USB). The app runs that long, then
 * the texts on screen are printed and the screen is written to a PNG. The stand-in registration
 * server of stubs/ runs beside it, unless -Dserver=false.
 *
 * The user's input comes from -Dinput="SECONDS:ACTION;...", each ACTION one of: taps=N (N taps on
 * the signage screen), click=TEXT (a tap on what shows TEXT: a row, a menu action), set=HINT=VALUE
 * (VALUE typed or picked in the field with that hint), back (the back key), mount=FOLDER (FOLDER
 * plugged in as a drive), unplug (the drive plugged in last pulled out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SignageRun {

    /**
     * Newest controller on top; the top one is on screen.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> startIntents = new ArrayDeque<>();
    /**
     * Keys are "screen", "progress" and one per region.
     */
    private final Map<String, String> showing = new HashMap<>();
    private final Deque<StorageVolume> drives = new ArrayDeque<>();
    /**
     * Index of the first toast not yet printed.
     */
    private int toastsShown;

    @Test
    public void run() throws Exception {
        String usb = System.getProperty("usb");
        // Runs 20 s when no duration is given.
        long seconds = Long.parseLong(System.getProperty("seconds", "20"));
        Host.prepare();
        // The server runs unless the server property is false, and the finally block destroys it
        // even if the run throws.
        Process server = Boolean.parseBoolean(System.getProperty("server", "true")) ? Host.startRegisterServer() : null;
        try {
            run(usb, seconds);
        } finally {
            if (server != null) {
                server.destroy();
            }
        }
    }

    private void run(String usb, long seconds) throws Exception {
        // The drive is mounted before launch so the app finds it at start.
        if (usb != null && !usb.isEmpty()) {
            drives.push(Host.mountUsb(new File(usb).getAbsoluteFile(), System.getProperty("label", "USB")));
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SignageActivity.class.getName());
        start(launcher);
        Map<Long, String> input = new HashMap<>();
        // Each step reads "SECONDS:ACTION", and its time is rounded to the 100 ms grid the loop
        // walks. "2.34:back" gives round(23.4)=23, times 100, so the key is 2300 ms. Steps with no
        // colon are skipped; a later step with the same time replaces the earlier one; times past
        // the end never run.
        for (String step : System.getProperty("input", "").split(";")) {
            if (step.contains(":")) {
                input.put(Math.round(Double.parseDouble(step.substring(0, step.indexOf(':'))) * 10) * 100, step.substring(step.indexOf(':') + 1));
            }
        }
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            // Pauses 80 ms of real time each step, so work on other threads can move on between
            // frames.
            Thread.sleep(80);
            Host.frame(stack.peek().get(), 100);
            bringUpStartedActivities();
            Activity shown = stack.peek().get();
            StringBuilder texts = new StringBuilder();
            for (String text : Host.texts(shown.getWindow().getDecorView())) {
                texts.append("\n    ").append(text.replace("\n", " | "));
            }
            // put returns the text printed last time, so the screen is printed only when it has
            // changed.
            if (!texts.toString().equals(showing.put("screen", texts.toString()))) {
                System.out.printf("%6.1f s  on screen: %s%s%n", ms / 1000.0, shown.getClass().getSimpleName(), texts);
            }
            printRegions(ms + 100);
            printMessages(ms + 100);
            // The action acts on the activity shown this step; its effects are printed on later
            // steps.
            if (input.containsKey(ms)) {
                System.out.printf("%6.1f s  user: %s%n", ms / 1000.0, input.get(ms));
                act(shown, input.get(ms).trim());
            }
        }

        System.out.println("Screen image: " + screenshot(stack.peek().get()).getAbsolutePath());
        System.out.flush();
    }

    /** Each activity the app starts is brought up, the newest on screen. */
    private void bringUpStartedActivities() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("No activity here for " + intent);
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                    startIntents.pop();
                }
            } else if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            start(intent);
        }
        // A finished activity leaves the screen to the one below it, with its result.
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            Activity finished = stack.pop().pause().stop().destroy().get();
            Intent request = startIntents.pop();
            shadowOf(stack.peek().get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            stack.peek().restart().resume();
        }
    }

    /** One action of the user's, on the activity on screen. */
    private void act(Activity onScreen, String action) {
        // The split limit of 3 keeps any "=" in a set value as part of that value.
        String[] parts = action.split("=", 3);
        View root = onScreen.getWindow().getDecorView();
        switch (parts[0]) {
            case "taps":
                View area = onScreen.findViewById(R.id.multi_tap_open_settings);
                for (int i = 0; i < Integer.parseInt(parts[1]); i++) {
                    Host.tap(area);
                }
                break;
            case "click":
                View target = find(root, v -> v instanceof TextView && parts[1].equalsIgnoreCase(((TextView) v).getText().toString()));
                // Climbs from the matched text to a clickable ancestor, or stops at a list row,
                // whose tap goes through performItemClick with its position and id.
                while (target != null && !target.isClickable() && !(target.getParent() instanceof AdapterView)) {
                    target = (View) target.getParent();
                }
                if (target == null) {
                    System.out.println("  nothing shows " + parts[1]);
                } else if (target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                } else {
                    target.performClick();
                }
                break;
            case "set":
                // Only a shown field whose hint matches, ignoring case, is set; dropdowns are
                // filled without filtering.
                View field = find(root, v -> v instanceof TextInputLayout && ((TextInputLayout) v).isShown()
                        && parts[1].equalsIgnoreCase(String.valueOf(((TextInputLayout) v).getHint())));
                if (field == null) {
                    System.out.println("  no field " + parts[1]);
                } else if (((TextInputLayout) field).getEditText() instanceof AutoCompleteTextView) {
                    ((AutoCompleteTextView) ((TextInputLayout) field).getEditText()).setText(parts[2], false);
                } else {
                    ((TextInputLayout) field).getEditText().setText(parts[2]);
                }
                break;
            case "back":
                onScreen.onBackPressed();
                break;
            case "mount":
                // Pushed so that unplug pulls out the drive plugged in most recently.
                drives.push(Host.plugUsb(new File(parts[1]).getAbsoluteFile(), System.getProperty("label", "USB")));
                break;
            case "unplug":
                if (drives.isEmpty()) {
                    System.out.println("  no drive plugged in");
                } else {
                    Host.unplugUsb(drives.pop());
                }
                break;
            default:
                System.out.println("  unknown input " + action);
        }
    }

    /**
     * Depth-first search in child order that returns the first match and skips any subtree whose
     * root is not VISIBLE.
     */
    private static View find(View view, Predicate<View> matches) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (matches.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Toasts as they show, and the copy's progress overlay as it changes. */
    private void printMessages(long ms) {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            ShadowToast toast = Shadow.extract(toasts.get(toastsShown));
            System.out.printf("%6.1f s  toast: %s%n", ms / 1000.0, ReflectionHelpers.getField(toast, "text"));
        }
        View progress = stack.peek().get().findViewById(R.id.progress_layout);
        if (progress != null && progress.getVisibility() == View.VISIBLE) {
            StringBuilder texts = new StringBuilder();
            for (int id : new int[]{R.id.header_title, R.id.title, R.id.description}) {
                texts.append(" | ").append(((TextView) progress.findViewById(id)).getText());
            }
            if (!texts.toString().equals(showing.put("progress", texts.toString()))) {
                System.out.printf("%6.1f s  progress%s%n", ms / 1000.0, texts);
            }
        }
    }

    /** For each region of the signage screen, the file its current page shows, when it changes. */
    private void printRegions(long ms) {
        if (!(stack.peek().get() instanceof SignageActivity)) {
            return;
        }
        for (Fragment fragment : ((FragmentActivity) stack.peek().get()).getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof ScreenFragment) || fragment.getView() == null) {
                continue;
            }
            ViewPager pager = fragment.getView().findViewById(R.id.view_pager);
            if (!(pager.getAdapter() instanceof ScreenSaverAdapter)) {
                continue;
            }
            Fragment page = ((ScreenSaverAdapter) pager.getAdapter()).getCurrentFragment(pager.getCurrentItem());
            String file = page instanceof BaseScreenSaverFragment
                    ? ((DBFileModel) ((BaseScreenSaverFragment) page).getModel()).name
                    : page == null ? "-" : page.getClass().getSimpleName();
            String region = fragment.getTag() + " (" + fragment.getView().getWidth() + "x" + fragment.getView().getHeight() + ")";
            if (!file.equals(showing.put(region, file))) {
                System.out.printf("%6.1f s  %s shows %s%n", ms / 1000.0, region, file);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        startIntents.push(intent);
    }

    /**
     * Writes target/signage-screen.png and overwrites it on each run; PNG is lossless, so the
     * quality of 100 has no effect.
     */
    private static File screenshot(Activity activity) throws Exception {
        Bitmap bitmap = Host.draw(activity.getWindow().getDecorView());
        File file = new File("target/signage-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
