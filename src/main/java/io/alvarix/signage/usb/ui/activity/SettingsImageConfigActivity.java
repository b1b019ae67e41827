/*
 * Settings screen for one image file, taken from the intent extra named file. It swaps the
 * inherited fields for Name and Ext display fields. When saving is allowed, it adds a scale type
 * drop-down and a slide interval field seeded from the image model; otherwise those two views are
 * hidden.
 */
package io.alvarix.signage.usb.ui.activity;

import android.view.View;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.model.ConfigKey;
import io.alvarix.signage.usb.model.DBFileModel;
import io.alvarix.signage.usb.model.DBImageModel;
import io.alvarix.signage.usb.model.ImageFileScaleType;

import java.util.ArrayList;

public class SettingsImageConfigActivity extends SettingsFileConfigActivity {

    private DBImageModel imageModel;



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_config_image;
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        imageModel = getIntent().getParcelableExtra("file");
    }

    @Override
    protected boolean isValidActivity() {
        // The screen counts as valid only when the intent carried an image model.
        return super.isValidActivity() && imageModel != null;
    }

    @Override
    protected void addCustomLayouts() {
        // Clearing first drops the storage field that loadFromStorage may have added, so only this
        // file's fields remain.
        listCustomLayouts.clear();
        addCustomLayoutsFileNameExt();
        // Visibility is set on the views directly, because views left out of listCustomLayouts are
        // never configured by the base class.
        if(isMenuSaveVisible()) {
            findViewById(R.id.spinner_image_scale_type).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_image_slide_interval).setVisibility(View.VISIBLE);
            final ConfigKey[] keysString = {ConfigKey.IMAGE_SCALE_TYPE};
            final int[] cvIdString = {R.id.spinner_image_scale_type};
            final String[] hintString = {"Image Scale Type"};
            final String[] valueString = new String[]{
                    imageModel.getScaleType().type.toUpperCase()
            };
            ArrayList<ArrayList<String>> listStringSpinner = new ArrayList<>();
            listStringSpinner.add(ImageFileScaleType.getList());
            for (int i = 0; i < keysString.length; i++) {
                listCustomLayouts.add(new LayoutSpinner(keysString[i], cvIdString[i], hintString[i], listStringSpinner.get(i), valueString[i]));
            }

            ConfigKey[] keysInt = {ConfigKey.IMAGE_SLIDE_INTERVAL};
            int[] cvIdInt = {R.id.layout_image_slide_interval};
            String[] hintInt = {"Image Slide Interval"};
            int[] valueInt = new int[]{
                    imageModel.getSlideInterval()
            };
            // The slide interval accepts 1 up to DEFAULT_SLIDE_INTERVAL_MAX, so zero is rejected.
            int[] minValueInt = new int[]{1};
            int[] maxValueInt = new int[]{AppConstants.DEFAULT_SLIDE_INTERVAL_MAX};
            for (int i = 0; i < keysInt.length; i++) {
                listCustomLayouts.add(new LayoutNumber(keysInt[i], cvIdInt[i], hintInt[i], valueInt[i], minValueInt[i], maxValueInt[i]));
            }
        } else {
            findViewById(R.id.spinner_image_scale_type).setVisibility(View.GONE);
            findViewById(R.id.layout_image_slide_interval).setVisibility(View.GONE);
        }
    }

    @Override
    protected DBFileModel getFileModel() {
        return imageModel;
    }
}
