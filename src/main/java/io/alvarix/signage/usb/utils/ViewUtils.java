package io.alvarix.signage.usb.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Moves work off the UI thread and back onto it.
 */
public class ViewUtils {

    /**
     * Background tasks run one at a time, in the order they were posted.
     */
    private static final ExecutorService BG_EXECUTOR = Executors.newSingleThreadExecutor();

    private ViewUtils() {
    }

    public static void runOnBgThread(Runnable runnable) {
        runOnBgThread(runnable, false);
    }

    /**
     * With newThread the task gets a thread of its own, so a long task (a USB copy) does not hold
     * up the shared background queue.
     */
    public static void runOnBgThread(Runnable runnable, boolean newThread) {
        if (newThread) {
            new Thread(runnable).start();
        } else {
            BG_EXECUTOR.execute(runnable);
        }
    }

    /**
     * Runs at once when called on the UI thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
