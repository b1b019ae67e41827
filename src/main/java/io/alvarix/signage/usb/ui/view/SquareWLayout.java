/*
 * RelativeLayout whose height follows its width multiplied by a ratio read from the square_ratio_x
 * attribute, which defaults to 1.
 */
package io.alvarix.signage.usb.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import io.alvarix.signage.usb.R;

public class SquareWLayout extends RelativeLayout {

    private float ratio = 1f;

    public SquareWLayout(final Context context) {
        this(context, null);
    }

    public SquareWLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareWLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareWLayout, defStyleAttr, defStyleAttr);
        ratio = typedArray.getFloat(R.styleable.SquareWLayout_square_ratio_x, 1f);
        typedArray.recycle();
    }

    /**
     * A positive spec forces the height to exactly ratio times the given width: ratio 0.5625 and
     * width 1920 give 1080. MeasureSpec keeps the mode in the top two bits. An UNSPECIFIED spec of
     * size 0, and AT_MOST specs (whose sign bit is set), take the else branch, which reuses the
     * width spec for the height.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int height;
        if (widthMeasureSpec > 0) {
            height = Math.round(ratio * MeasureSpec.getSize(widthMeasureSpec));
            final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
