/*
 * Shows one image as a pager page and tells the hosting pager when to move on. WebP files are
 * decoded directly: below API 28 as a still bitmap, otherwise through ImageDecoder. Other formats
 * load through Picasso with the model's scale type. After the image is set, changePage or
 * changePageWithoutDelay passes a delay through the inherited callback. Those two act only while
 * the fragment is not looping and the inherited isStart flag is set, and they clear the flag. So
 * configView and onPageSelected together request at most one page change until isStart is set
 * again.
 */
package io.alvarix.signage.usb.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.model.DBImageModel;
import io.alvarix.signage.usb.model.ImageFileScaleType;
import io.alvarix.signage.usb.utils.AppUtils;
import io.alvarix.signage.usb.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageScreenSaverFragment extends BaseScreenSaverFragment {

    private static final String IMAGE = "image";

    private DBImageModel image;
    private ImageView imageView;
    private boolean isWebP;

    /**
     * The image is stored under IMAGE and read back in readArguments; the loop flag goes under the
     * inherited LOOP key.
     */
    public static ImageScreenSaverFragment newInstance(DBImageModel image, boolean loop) {
        Bundle args = new Bundle();
        args.putParcelable(IMAGE, image);
        args.putBoolean(LOOP, loop);
        ImageScreenSaverFragment fragment = new ImageScreenSaverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        image = args.getParcelable(IMAGE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_image_screen_saver;
    }

    @Override
    protected void findView(View view) {
        imageView = view.findViewById(R.id.image);
    }

    @Override
    protected void configView() {
        // The extension test ignores case, so "webp" and "WEBP" both take this branch; every other
        // extension goes to Picasso.
        if ("WEBP".equalsIgnoreCase(AppUtils.getFileExt(image.fileUri.toString()))) {
            isWebP = true;
            // ImageDecoder (and animated WebP) needs API 28
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // The file is read through the URI's path rather than the content resolver.
                // BitmapFactory returns a single Bitmap, so an animated WebP shows only one frame
                // here and is timed by the slide interval.
                try (FileInputStream in = new FileInputStream(new File(image.fileUri.getPath()))) {
                    Bitmap bitmap = BitmapFactory.decodeResourceStream(null, new TypedValue(), in, null, null);

                    ImageFileScaleType imageFileScaleType = image.getScaleType();
                    // FIT maps to FIT_XY, which stretches the bitmap to the view without keeping
                    // its aspect ratio; any other value keeps the scale type from the layout.
                    switch (imageFileScaleType) {
                        case FIT:
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            break;
                        case CENTER_INSIDE:
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            break;
                        case CENTER_CROP:
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                        default:
                            break;
                    }
                    imageView.setImageBitmap(bitmap);
                    changePage();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The source is opened through the content resolver, so the decode goes by the URI
                // rather than a file path.
                ImageDecoder.Source source = ImageDecoder.createSource(getActivity().getContentResolver(), image.fileUri);

                try {
                    Drawable drawable = ImageDecoder.decodeDrawable(source);
                    // An animated image advances the pager as soon as its animation ends, with no
                    // added delay; a still image waits for the slide interval.
                    if (drawable instanceof AnimatedImageDrawable) {
                        AnimatedImageDrawable animatedDrawable = (AnimatedImageDrawable) drawable;
                        animatedDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                changePageWithoutDelay();
                            }
                        });
                        animatedDrawable.start();
                    } else {
                        changePage();
                    }
                    imageView.setImageDrawable(drawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Picasso loads asynchronously and shows the placeholder until then, so the changePage
            // call below starts the interval when the request is queued, not when the image
            // appears.
            RequestCreator requestCreator = Picasso.get()
                    .load(image.fileUri)
                    .placeholder(R.drawable.vp_default);
            ImageFileScaleType imageFileScaleType = image.getScaleType();
            switch (imageFileScaleType) {
                case FIT:
                    // fit() resizes to the ImageView's own bounds once it has been laid out.
                    requestCreator.fit();
                    break;
                case CENTER_INSIDE:
                    // The target is the device's pixel size; onlyScaleDown leaves images smaller
                    // than the screen at their own size before centering.
                    requestCreator.resize(DeviceUtils.getWidth(mContext), DeviceUtils.getHeight(mContext))
                            .onlyScaleDown()
                            .centerInside();
                    break;
                case CENTER_CROP:
                    requestCreator.resize(DeviceUtils.getWidth(mContext), DeviceUtils.getHeight(mContext))
                            .onlyScaleDown()
                            .centerCrop();
                    break;
                default:
                    break;
            }
            requestCreator.into(imageView);
            changePage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        imageView = null;
    }

    @Override
    public Parcelable getModel() {
        return image;
    }

    @Override
    protected boolean isValidFragment() {
        return image != null;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        changePage();
    }

    /**
     * Used for the end of an animation, so the pager advances immediately rather than after the
     * slide interval.
     */
    private void changePageWithoutDelay() {
        if (!loop && isStart) {
            isStart = false;
            if (callback != null) {
                callback.changePage();
            }
        }
    }

    private void changePage() {
        if (!loop && isStart) {
            isStart = false;
            if (callback != null) {
                // The interval is in seconds: a slide interval of 8 gives 8 * 1000L = 8000 ms. The
                // long literal makes the product long.
                callback.changePage(image.getSlideInterval() * 1000L);
            }
        }
    }
}
