/*
 * Adds an inactivity timer to a fragment screen: after 60 seconds without user interaction while
 * the screen is started, autoClose launches the signage screen. The timer is restarted in
 * onCreate, onStart and on each user interaction, and it is cancelled in onStop.
 */
package io.alvarix.signage.usb.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.alvarix.signage.usb.utils.IntentUtils;

public abstract class BaseAutoCloseActivity extends BaseFragmentActivity {

    private static final long CLOSE_TIME = 60 * 1000L;

    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(screenSupportAutoClose()) {
            initHandler();
            resetHandler();
        }

    }

    private void initHandler() {
        // Built in onCreate, so the timer runs on the main thread's looper.
        handler = new Handler(Looper.myLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                autoClose();
            }
        };
    }

    private void resetHandler() {
        // Removing first keeps at most one close pending, so repeated interactions push the
        // deadline out instead of stacking callbacks.
        stopHandler();
        startHandler();
    }

    private void startHandler() {
        if(handler != null && runnable != null) handler.postDelayed(runnable, CLOSE_TIME);
    }

    private void stopHandler() {
        if(handler != null && runnable != null) handler.removeCallbacks(runnable);
    }

    protected void autoClose() {
        IntentUtils.launchSignageActivity(mContext, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(screenSupportAutoClose()) resetHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(screenSupportAutoClose()) stopHandler();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        if(screenSupportAutoClose()) resetHandler();
    }

    /**
     * When this returns false in onCreate, the handler is never built, and later start and stop
     * calls do nothing.
     */
    protected boolean screenSupportAutoClose() {
        return true;
    }
}
