/*
 * Shows one GIF page in the screen saver and advances the pager when the GIF finishes or fails.
 * Playback starts once per selection: onPageSelected sets isStart, and startAnimation consumes it,
 * called either from configView once the view exists or directly from onPageSelected. When loop is
 * set, the GIF repeats and finishing never changes the page.
 */
package io.alvarix.signage.usb.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.model.DBAnimationModel;
import io.alvarix.signage.usb.ui.view.GifView;

public class AnimationScreenSaverFragment extends BaseScreenSaverFragment {

    private static final String ANIMATION = "animation";

    private DBAnimationModel animation;
    private GifView gifView;
    private Handler handler;

    public static AnimationScreenSaverFragment newInstance(DBAnimationModel animation, boolean loop) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ANIMATION, animation);
        bundle.putBoolean(LOOP, loop);
        AnimationScreenSaverFragment fragment = new AnimationScreenSaverFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.animation = bundle.getParcelable(ANIMATION);
    }

    @Override
    protected void init() {
        super.init();
        // Page changes are posted to the main looper, so they run on the UI thread whichever
        // thread reports completion.
        this.handler = new Handler(mContext.getMainLooper());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_animation_screen_saver;
    }

    @Override
    protected void findView(View view) {
        this.gifView = view.findViewById(R.id.gif_View);
    }

    @Override
    protected void configView() {
        // When looping, -1 is passed; otherwise the model's own repeat count is used.
        this.gifView.setRepeatCount(this.loop ? -1 : this.animation.getGifRepeatCount());
        // Completion and error both advance, so an unreadable GIF does not hold the screen.
        this.gifView.setCompleteCallback(new GifView.CompleteCallback() {
            @Override
            public void onComplete() {
                changePage();
            }

            @Override
            public void onError(String error) {
                changePage();
            }
        });
        startAnimation();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        startAnimation();
    }

    private void startAnimation() {
        // Without a prior onPageSelected nothing plays, so fragments built for neighbouring pages
        // stay idle.
        if (!isStart) {
            return;
        }
        // An invalid model is handled by the base configView, which closes the screen saver
        // instead.
        if (!isValidFragment()) {
            return;
        }
        // Cleared before play, so a second call during the same selection does not restart the
        // GIF.
        this.isStart = false;
        this.gifView.setGifFilePath(this.animation.fileUri.getPath());
        this.gifView.play();
    }

    private void changePage() {
        // A looping page never asks for a page change.
        if (this.loop)
            return;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (gifView != null) {
                    gifView.pause();
                }
                if (callback != null) {
                    callback.changePage();
                }
                // Keeps later startAnimation calls idle until the next selection.
                isStart = false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.gifView != null) {
            // Pauses the GIF whenever the fragment pauses, as happens when the pager moves off
            // this page.
            this.gifView.pause();
        }
    }

    @Override
    public Parcelable getModel() {
        return this.animation;
    }

    @Override
    protected boolean isValidFragment() {
        return this.animation != null && this.animation.fileUri != null;
    }
}
