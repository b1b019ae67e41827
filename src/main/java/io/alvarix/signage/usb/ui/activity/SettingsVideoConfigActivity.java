/*
 * Settings screen for one video file, taken from the intent extra named file. It shows Name and
 * Ext display fields and, only when saving is allowed, a repeat count field from 1 to
 * DEFAULT_VIDEO_REPEAT_COUNT_MAX seeded from the video model.
 */
package io.alvarix.signage.usb.ui.activity;

import android.view.View;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.model.ConfigKey;
import io.alvarix.signage.usb.model.DBFileModel;
import io.alvarix.signage.usb.model.DBVideoModel;

public class SettingsVideoConfigActivity extends SettingsFileConfigActivity {

    private DBVideoModel videoModel;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_config_video;
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        videoModel = getIntent().getParcelableExtra("file");
    }

    @Override
    protected boolean isValidActivity() {
        // The screen counts as valid only when the intent carried a video model.
        return super.isValidActivity() && videoModel != null;
    }

    @Override
    protected void addCustomLayouts() {
        // Clearing first drops the storage field that loadFromStorage may have added, so only this
        // file's fields are saved.
        listCustomLayouts.clear();
        addCustomLayoutsFileNameExt();
        if (isMenuSaveVisible()) {
            findViewById(R.id.layout_video_repeat_count).setVisibility(View.VISIBLE);
            final ConfigKey[] keysInt = {ConfigKey.VIDEO_REPEAT_COUNT};
            final int[] cvIdInt = {R.id.layout_video_repeat_count};
            final String[] hintInt = {"Video Repeat Count"};
            final int[] valueInt = new int[]{
                    videoModel.getVideoRepeatCount()
            };
            final int[] minValueInt = new int[]{1};
            final int[] maxValueInt = new int[]{AppConstants.DEFAULT_VIDEO_REPEAT_COUNT_MAX};
            for (int i = 0; i < keysInt.length; i++) {
                listCustomLayouts.add(new LayoutNumber(keysInt[i], cvIdInt[i], hintInt[i], valueInt[i], minValueInt[i], maxValueInt[i]));
            }
        } else {
            // Without Save the repeat count view is hidden here, since it is not in
            // listCustomLayouts and the base class never touches it.
            findViewById(R.id.layout_video_repeat_count).setVisibility(View.GONE);
        }
    }

    @Override
    protected DBFileModel getFileModel() {
        return videoModel;
    }
}
