/*
 * Settings screen for a single animation file, which arrives as the "file" parcelable extra. It
 * adds the shared file-name layouts. When saving is allowed, it also adds a GIF repeat-count
 * number row that starts at the model's current value and is bounded by 1 and the app maximum.
 */
package io.alvarix.signage.usb.ui.activity;

import android.view.View;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.model.ConfigKey;
import io.alvarix.signage.usb.model.DBAnimationModel;
import io.alvarix.signage.usb.model.DBFileModel;

public class SettingsAnimationConfigActivity extends SettingsFileConfigActivity {
    private DBAnimationModel animationModel;

    @Override
    protected void readIntent() {
        super.readIntent();
        animationModel = getIntent().getParcelableExtra("file");
    }

    @Override
    protected boolean isValidActivity() {
        // The activity is invalid without the model, because the repeat-count row and getFileModel
        // both depend on it.
        return super.isValidActivity() && animationModel != null;
    }

    @Override
    protected void addCustomLayouts() {
        // Cleared first so repeated calls do not stack duplicate layouts.
        listCustomLayouts.clear();
        addCustomLayoutsFileNameExt();
        // The repeat-count row is shown and registered only while the save menu is visible;
        // otherwise it is hidden and left out of listCustomLayouts.
        if (isMenuSaveVisible()) {
            findViewById(R.id.layout_gif_repeat_count).setVisibility(View.VISIBLE);

            ConfigKey[] configKey = new ConfigKey[]{ConfigKey.GIF_REPEAT_COUNT};
            int[] layoutRes = new int[]{R.id.layout_gif_repeat_count};
            String[] title = new String[]{"Gif Repeat Count"};
            int[] currentVal = new int[]{animationModel.getGifRepeatCount()};
            int[] min = new int[]{1};
            int[] max = new int[]{AppConstants.DEFAULT_GIF_REPEAT_COUNT_MAX};

            listCustomLayouts.add(new LayoutNumber(configKey[0], layoutRes[0], title[0], currentVal[0], min[0], max[0]));
        } else
            findViewById(R.id.layout_gif_repeat_count).setVisibility(View.GONE);
    }

    @Override
    protected DBFileModel getFileModel() {
        return animationModel;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_config_animation;
    }
}
