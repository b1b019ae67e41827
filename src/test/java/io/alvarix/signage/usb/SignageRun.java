package io.alvarix.signage.usb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.alvarix.signage.usb.ui.activity.SignageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as Android would, with Robolectric as the host. Not a test: surefire
 * leaves it out of `mvn test`; the README runs it with -Dtest=SignageRun -Dusb=FOLDER -Dseconds=N.
 * The folder stands for a USB drive (label: -Dlabel, default USB). The app runs that long, then
 * the texts on screen are printed and the screen is written to a PNG. The stand-in registration
 * server of stubs/ runs beside it, unless -Dserver=false.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SignageRun {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        String usb = System.getProperty("usb");
        long seconds = Long.parseLong(System.getProperty("seconds", "20"));
        Host.prepare();
        Process server = Boolean.parseBoolean(System.getProperty("server", "true")) ? Host.startRegisterServer() : null;
        if (usb != null && !usb.isEmpty()) {
            Host.mountUsb(new File(usb).getAbsoluteFile(), System.getProperty("label", "USB"));
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SignageActivity.class.getName());
        start(launcher);
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            bringUpStartedActivities();
        }

        Activity onScreen = stack.peek().get();
        System.out.println("On screen: " + onScreen.getClass().getSimpleName());
        printTexts(onScreen.getWindow().getDecorView());
        System.out.println("Screen image: " + screenshot(onScreen).getAbsolutePath());
        System.out.flush();
        if (server != null) {
            server.destroy();
        }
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
                }
            } else if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            start(intent);
        }
        // A finished activity leaves the screen to the one below it.
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Starting " + type.getSimpleName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/signage-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
