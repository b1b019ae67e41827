/*
 * Counts completed touches on a view and notifies a MultiTapListener once a set number of them
 * land within 3000 ms of the first tap of a streak. The tap counter and the window start are kept
 * in the detector's fields across events.
 */
package io.alvarix.signage.usb.ui.listener;

import android.view.MotionEvent;
import android.view.View;

public class MultiTapDetector implements View.OnTouchListener {

    private int tapCount = 0;

    private int count = 0;

    private long startMillis = 0;

    private MultiTapListener listener;

    public MultiTapDetector(int tapCount, MultiTapListener listener) {
        this.tapCount = tapCount;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming ACTION_DOWN is what makes the view deliver the matching ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                long currentMillis = System.currentTimeMillis();

                if (startMillis != 0 && (currentMillis - startMillis) <= 3000) {
                    count++;
                } else {
                    startMillis = currentMillis;
                    count = 1;
                }

                // Fires only on the exact count. With tapCount 3, the third tap inside the window
                // notifies and a fourth does not.
                if (count == tapCount && listener != null) {
                    listener.onMultiTap();
                }

                return true;
        }
        return false;
    }
}
