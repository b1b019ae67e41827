/*
 * PlayerView whose touch handling can be switched off. When disabled, it intercepts every touch
 * before its child views see it and hides the playback controller; enabling reverses both.
 */
package io.alvarix.signage.usb.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.media3.ui.PlayerView;

public class CustomExoPlayerView extends PlayerView {

    private boolean interceptTouch = false;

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
     * Returning true routes the whole gesture to this view instead of to its children, such as the
     * controller.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch;
    }

    public void setTouchEnabled() {
        interceptTouch = false;
        setUseController(true);
    }

    public void setTouchDisabled() {
        interceptTouch = true;
        setUseController(false);
    }
}
