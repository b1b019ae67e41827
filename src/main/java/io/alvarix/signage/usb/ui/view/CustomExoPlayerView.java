package io.alvarix.signage.usb.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.media3.ui.PlayerView;

/**
 * Player view that can take touches away from its own children and hide the controller.
 */
public class CustomExoPlayerView extends PlayerView {

    private boolean handleTouch = false;

    public CustomExoPlayerView(Context context) {
        super(context);
    }

    public CustomExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true takes every touch gesture from child views, including the controller.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch;
    }

    public void setTouchEnabled() {
        handleTouch = false;
        setUseController(true);
    }

    /**
     * The flag is named handleTouch, but true here means touch is disabled for the children.
     */
    public void setTouchDisabled() {
        handleTouch = true;
        setUseController(false);
    }
}
