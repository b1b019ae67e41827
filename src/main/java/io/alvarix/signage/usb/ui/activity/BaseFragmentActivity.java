package io.alvarix.signage.usb.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.alvarix.signage.usb.ui.callback.IFragmentCallback;

/**
 * Helpers for placing views in a RelativeLayout and for tagged fragment transactions.
 */
public abstract class BaseFragmentActivity extends BaseActivity implements IFragmentCallback {

    /**
     * Add a child view filling the parent, with the given margins.
     * @param parent : Layout object of the parent/screen views
     * @param child : view to add
     * @param margin : margins applied to the child
     */
    protected void addView(RelativeLayout parent, View child, Margin margin) {
        addView(parent, child, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, margin);
    }

    /**
     * Add a child view with the given size and margins.
     * @param parent : Layout object of the parent/screen views
     * @param child : view to add
     */
    protected void addView(RelativeLayout parent, View child, int width, int height, Margin margin) {
        // margin must not be null. Sizes may be MATCH_PARENT, WRAP_CONTENT or pixels, and margins
        // are in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = margin.leftMargin;
        params.rightMargin = margin.rightMargin;
        params.topMargin = margin.topMargin;
        params.bottomMargin = margin.bottomMargin;
        addView(parent, child, params);
    }

    /**
     * Add a child view with the given layout params.
     * @param parent : Layout object of the parent/screen views
     * @param child : view to add
     */
    protected void addView(RelativeLayout parent, View child, RelativeLayout.LayoutParams params) {
        parent.addView(child, params);
    }

    /**
     * Add a child fragment
     * @param container : Container parent view inside this parent fragment
     * @param child Child fragment:
     */
    public Fragment addFragment(int container, Fragment child, String tag) {
        return addFragment(getSupportFragmentManager(), container, child, tag);
    }

    @Override
    public Fragment addFragment(FragmentManager parent, int container, Fragment child, String tag) {
        // A null child returns null and starts no transaction.
        if (child == null) return null;

        FragmentTransaction fT = parent.beginTransaction();
        fT.add(container, child, tag); // no back stack entry is added
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a change can
        // be lost on restore. The commit runs later, so findFragmentByTag right after may not see
        // the child yet.
        fT.commitAllowingStateLoss();
        return child;
    }

    /**
     * Replace a child fragment, with the same tag
     * @param container : Container parent view inside this parent fragment
     * @param child Child fragment:
     */
    public Fragment replaceFragment(int container, Fragment child, String tag) {
        return replaceFragment(getSupportFragmentManager(), container, child, tag);
    }

    @Override
    public Fragment replaceFragment(FragmentManager parent, int container, Fragment child, String tag) {
        if (child == null) return null;

        FragmentTransaction fT = parent.beginTransaction();
        Fragment existing = parent.findFragmentByTag(tag);
        // Only the first fragment found with the tag is removed. Removal and add go in one
        // transaction, so the swap applies together.
        if (existing != null) fT.remove(existing);
        fT.add(container, child, tag); // no back stack entry is added
        fT.commitAllowingStateLoss();
        return child;
    }


    public void removeFragment(String tag) {
        removeFragment(getSupportFragmentManager(), tag);
    }

    @Override
    public void removeFragment(FragmentManager parent, String tag) {
        // An unknown tag resolves to null and does nothing.
        removeFragment(parent, getFragment(parent, tag));
    }

    protected void removeFragment(Fragment child) {
        removeFragment(getSupportFragmentManager(), child);
    }

    @Override
    public void removeFragment(FragmentManager parent, Fragment child) {
        if (child != null) {
            FragmentTransaction fT = parent.beginTransaction();
            fT.remove(child);
            fT.commitAllowingStateLoss();
        }
    }

    public Fragment getFragment(String tag) {
        return getFragment(getSupportFragmentManager(), tag);
    }

    @Override
    public Fragment getFragment(FragmentManager fragmentManager, String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }


    /**
     * Pixel margins. Shorter constructors fill the missing sides: Margin(8) gives 8 on all four,
     * and Margin(4, 10) gives left and right 4, top and bottom 10.
     */
    public static class Margin {

        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;

        public Margin() {
            this(0);
        }

        public Margin(int value) {
            this(value, value);
        }

        public Margin(int leftAndRight, int topAndBottom) {
            this(leftAndRight, topAndBottom, leftAndRight, topAndBottom);
        }

        /**
         * The argument order is left, top, right, bottom.
         */
        public Margin(int left, int top, int right, int bottom) {
            leftMargin = left;
            topMargin = top;
            rightMargin = right;
            bottomMargin = bottom;
        }

    }

}
