/*
 * A ViewPager that ignores every touch, so its page changes only when code sets the current item.
 */
package io.alvarix.signage.usb.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that pages only by code: touches never swipe it.
 */
public class NonTouchViewPager extends ViewPager {

    public NonTouchViewPager(Context context) {
        super(context);
    }

    public NonTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves touches to the page views inside the pager.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Declining every gesture means a drag never scrolls the pager.
        return false;
    }
}
