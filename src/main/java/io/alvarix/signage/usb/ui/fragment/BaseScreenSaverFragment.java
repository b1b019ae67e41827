/*
 * Shared base for screen-saver pages: it finds the page-change callback, reads the loop flag, and
 * holds isStart, which onPageSelected raises and subclasses consume to begin playback once per
 * selection.
 */
package io.alvarix.signage.usb.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.alvarix.signage.usb.ui.callback.ScreenSaverPageChangeCallback;

public abstract class BaseScreenSaverFragment extends BaseFragment {

    protected static final String LOOP = "loop";
    protected ScreenSaverPageChangeCallback callback;
    protected boolean isStart;
    protected boolean loop;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity is preferred, and the parent fragment is used only if the activity
        // does not implement the callback; otherwise callback stays null.
        if (context instanceof ScreenSaverPageChangeCallback) {
            this.callback = (ScreenSaverPageChangeCallback) context;
        }
        if (this.callback == null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof ScreenSaverPageChangeCallback) {
                this.callback = (ScreenSaverPageChangeCallback) parentFragment;
            }
        }
    }

    @Override
    protected void readArguments(Bundle bundle) {
        // A missing flag reads as false.
        this.loop = bundle.getBoolean(LOOP, false);
    }

    @Override
    protected void configView() {
        // A valid page is set up by its own class's configView.
        if (isValidFragment()) {
            return;
        }
        // An invalid page closes the screen saver, or does nothing when no callback was found.
        if (this.callback != null) {
            this.callback.closeScreenSaver();
        }
    }

    public void onPageSelected() {
        this.isStart = true;
    }

    public abstract Parcelable getModel();

    protected abstract boolean isValidFragment();

}
