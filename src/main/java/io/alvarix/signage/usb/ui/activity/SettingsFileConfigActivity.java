/*
 * Turns the settings form into a rename of a single media file instead of a config write.
 * Subclasses supply the file through getFileModel and add read-only Name and Ext fields with
 * addCustomLayoutsFileNameExt. onSaveClick turns each keyed field into a short-form token and
 * rebuilds the file name from those tokens. Save is offered only when the loaded config's file
 * name type is DYNAMIC.
 */
package io.alvarix.signage.usb.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.model.DBFileModel;
import io.alvarix.signage.usb.model.FileNameType;
import io.alvarix.signage.usb.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class SettingsFileConfigActivity extends SettingsConfigActivity {

    /**
     * Used without a null check both when building the name fields and when renaming.
     */
    protected abstract DBFileModel getFileModel();

    @Override
    protected boolean isMenuSaveVisible() {
        return config != null && config.getFileNameType() == FileNameType.DYNAMIC;
    }

    /**
     * Name shows the file's display text and Ext shows the extension of its URI; both are
     * LayoutText fields, so they have no key and add no tokens to the new name.
     */
    protected void addCustomLayoutsFileNameExt() {
        final int[] cvIdString = {R.id.layout_file_name, R.id.layout_file_ext};
        final String[] hintString = {"Name", "Ext"};
        final String[] valueString = new String[2];
        DBFileModel fileModel = getFileModel();
        String ext = AppUtils.getFileExt(fileModel.fileUri.toString());
        valueString[0] = fileModel.getFileTypeDisplayText();
        valueString[1] = ext;

        for (int i = 0; i < cvIdString.length; i++) {
            listCustomLayouts.add(new LayoutText(cvIdString[i], hintString[i], valueString[i]));
        }
    }

    @Override
    protected void onSaveClick() {
        ArrayList<String> listValue = new ArrayList<>();
        for (CustomLayout customLayout : listCustomLayouts) {
            if (customLayout.configKey == null) {
                continue;
            }
            String error = customLayout.getError();
            if (!TextUtils.isEmpty(error)) {
                customLayout.setLayoutBgColor(Color.RED);
                return;
            } else {
                customLayout.setLayoutBgColor(Color.BLACK);
            }
            // Each token is the key's short form and the value, lowercased and joined by an
            // underscore; a short form K with value CENTER_CROP gives k_center_crop.
            listValue.add(customLayout.configKey.shortForm.toLowerCase() + "_" + customLayout.getValue().toLowerCase());
        }
        toast("Rename File");
        try {
            DBFileModel fileModel = getFileModel();
            File oldFile = new File(fileModel.fileUri.getPath());
            File oldFileParent = oldFile.getParentFile();

            // For example, display text IMG, tokens k_a and j_b and ext jpg give IMG.k_a-j_b.jpg.
            // Settings the name already carries sit after its first dot and are replaced, so
            // IMG.k_x.jpg gives the same name.
            StringBuilder newFileName = new StringBuilder(fileModel.getFileTypeDisplayText().split("\\.")[0] + ".");
            boolean first = true;
            for (String str : listValue) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                if (first) {
                    newFileName.append(str);
                    first = false;
                } else {
                    newFileName.append("-").append(str);
                }
            }
            // The extension is taken again from the URI, not from the Ext field.
            newFileName.append(".").append(AppUtils.getFileExt(fileModel.fileUri.toString()));

            File newFile = new File(oldFileParent, newFileName.toString());
            // A failed rename keeps the screen open, so the settings are not reported as saved.
            if (!oldFile.renameTo(newFile)) {
                toast("Rename Failed");
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // RESULT_OK tells the caller the file was renamed.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }
}
