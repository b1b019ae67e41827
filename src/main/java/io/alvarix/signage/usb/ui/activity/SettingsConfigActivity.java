/*
 * Builds a settings form from a list of CustomLayout wrappers and writes the edited values back as
 * a config file. Each wrapper is tied to one view id and, for most, to a ConfigKey.
 * loadFromStorage reads the saved config with the asset copy, collects storage device labels and
 * fills listCustomLayouts. findView, configView and setListener then walk that list in turn, so
 * the list must be filled before views are bound, and views must be bound before they are
 * configured. onSaveClick validates each keyed layout, merges the values into the asset template,
 * writes the result to the media directory and copies it toward the chosen storage device.
 */
package io.alvarix.signage.usb.ui.activity;

import android.graphics.Color;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.misc.cmd.CommandUtil;
import io.alvarix.signage.usb.model.ConfigKey;
import io.alvarix.signage.usb.model.ConfigParser;
import io.alvarix.signage.usb.model.FileNameType;
import io.alvarix.signage.usb.model.ImageFileScaleType;
import io.alvarix.signage.usb.model.ModeType;
import io.alvarix.signage.usb.storage.EnvironmentSDCardCheck;
import io.alvarix.signage.usb.utils.DirectoryUtils;
import io.alvarix.signage.usb.utils.IOUtils;
import io.alvarix.signage.usb.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsConfigActivity extends BaseAutoCloseActivity {
    private String title;
    /**
     * Template text read from the asset config file; onSaveClick builds the output text from this
     * and the edited values rather than from the saved file.
     */
    private String configTextFromAssets;
    /**
     * Parsed settings; when null, addCustomLayouts falls back to the AppConstants defaults for
     * every field.
     */
    protected ConfigParser.Config config;
    /**
     * Devices found at load time; getDeviceByLabel searches this array to turn the chosen STORAGE
     * label back into a device.
     */
    private EnvironmentSDCardCheck.Device[] devices;

    /**
     * Every form field in display order; layouts with a null configKey are shown but skipped when
     * saving.
     */
    protected ArrayList<CustomLayout> listCustomLayouts;

    /**
     * Base wrapper for one form field: findViewById attaches the view, configView fills it, and
     * getError and getValue read it back on save. A null or empty hint leaves hint null; any other
     * hint is uppercased, so "Mode" becomes "MODE".
     */
    protected abstract class CustomLayout {
        private int resLayoutId;
        protected ConfigKey configKey;
        protected String hint;
        protected TextInputLayout textInputLayout;

        public CustomLayout(ConfigKey configKey, int resLayoutId, String hint) {
            this.configKey = configKey;
            this.resLayoutId = resLayoutId;
            if (!TextUtils.isEmpty(hint)) {
                this.hint = hint.toUpperCase();
            }
        }

        /**
         * The view passed in must be the TextInputLayout found under resLayoutId; subclasses call
         * this first and then look up their inner field inside it.
         */
        void findViewById(View view) {
            textInputLayout = (TextInputLayout) view;
        }

        void configView() {
            textInputLayout.setHint(hint);
        }

        /**
         * Only the box outline colour changes; onSaveClick uses red for the field that failed and
         * black for each field that passed.
         */
        public void setLayoutBgColor(int color) {
            textInputLayout.setBoxStrokeColor(color);
        }

        /**
         * No error by default, so a layout that does not override this never blocks saving.
         */
        String getError() {
            return null;
        }

        abstract String getValue();

        void setListener() {
        }
    }

    /**
     * Read-only drop-down over a fixed list of strings, with an optional preselected entry.
     */
    protected class LayoutSpinner extends CustomLayout {
        private AutoCompleteTextView autoCompleteTextView;
        private ArrayList<String> list;
        private String defaultValue;

        public LayoutSpinner(ConfigKey configKey, int resLayoutId, String hint, ArrayList<String> list, String defaultValue) {
            super(configKey, resLayoutId, hint);
            this.list = list;
            this.defaultValue = defaultValue;
        }

        @Override
        void findViewById(View view) {
            super.findViewById(view);
            autoCompleteTextView = textInputLayout.findViewById(R.id.auto_complete_text_view);
        }

        @Override
        void configView() {

            // With no choices the whole field is hidden and no adapter is attached.
            if (list == null || list.isEmpty()) {
                textInputLayout.setVisibility(View.GONE);
            } else {
                textInputLayout.setVisibility(View.VISIBLE);
                super.configView();
                // Removing the key listener stops typing, so the text can only come from picking a
                // list entry.
                autoCompleteTextView.setKeyListener(null);
                ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, android.R.id.text1, list);
                autoCompleteTextView.setAdapter(autoCompleteAdapter);

                // The default is shown only if it matches an entry ignoring case; for example
                // default "ALL" against the list [all, fix] gives index 0, and the field shows
                // "ALL" as given.
                int defaultValueIndex = getDefaultValueIndex();
                if (defaultValueIndex >= 0 && defaultValueIndex < list.size()) {
                    autoCompleteTextView.setText(defaultValue);
                    // setText on an AutoCompleteTextView narrows the adapter to entries matching
                    // the new text; filtering with null resets that, so the drop-down still offers
                    // the whole list.
                    autoCompleteAdapter.getFilter().filter(null);
                }
            }
        }

        /**
         * Returns the index of the first entry equal to defaultValue ignoring case, or -1 when the
         * default or the list is empty or nothing matches.
         */
        private int getDefaultValueIndex() {
            if (!TextUtils.isEmpty(defaultValue)) {
                if (list != null && !list.isEmpty()) {
                    final int size = list.size();
                    for (int i = 0; i < size; i++) {
                        String value = list.get(i);
                        if (defaultValue.equalsIgnoreCase(value)) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        }

        @Override
        String getError() {
            // A blank selection blocks saving, and onSaveClick paints this field red.
            if (TextUtils.isEmpty(autoCompleteTextView.getText().toString())) {
                return "EMPTY SELECTION";
            }
            return null;
        }

        @Override
        String getValue() {
            return autoCompleteTextView.getText().toString();
        }

        @Override
        void setListener() {
        }
    }

    /**
     * Numeric field limited to minValue through maxValue inclusive; value holds the last in-range
     * number typed, not the raw text.
     */
    protected class LayoutNumber extends CustomLayout {
        private TextInputEditText textInputEditText;
        private int value;
        private int minValue;
        private int maxValue;

        public LayoutNumber(ConfigKey configKey, int resLayoutId, String hint, int value, int minValue, int maxValue) {
            super(configKey, resLayoutId, hint);
            this.value = value;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        void findViewById(View view) {
            super.findViewById(view);
            textInputEditText = textInputLayout.findViewById(R.id.edit_text_number);
        }

        @Override
        public void configView() {
            super.configView();
            textInputEditText.setText(String.valueOf(value));
        }

        @Override
        public void setListener() {
            textInputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Each edit is parsed. An in-range number becomes value and clears the error;
                    // an out-of-range one only sets an error, so with range 1 to 60, typing 0
                    // keeps the old value and shows the min message. Text that does not parse,
                    // such as an empty field, is ignored, which leaves value and any earlier error
                    // unchanged.
                    try {
                        int newValue = Integer.parseInt(s.toString().trim());
                        if (newValue < minValue) {
                            textInputEditText.setError("Value[" + newValue + "]Less Than Min value[" + minValue + "]");
                        } else if (newValue > maxValue) {
                            textInputEditText.setError("Value[" + newValue + "]Greater Than Max value[" + maxValue + "]");
                        } else {
                            textInputEditText.setError(null);
                            value = newValue;
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        @Override
        String getError() {
            // Validity is read from the error the text watcher set, so an out-of-range entry
            // blocks saving even though value still holds the last valid number.
            return TextUtils.isEmpty(textInputEditText.getError()) ? null : textInputEditText.getError().toString();
        }

        @Override
        String getValue() {
            // Returns the last accepted number rather than the current text.
            return String.valueOf(value);
        }
    }

    /**
     * Read-only display field with no config key, so onSaveClick skips it and it never blocks
     * saving.
     */
    protected class LayoutText extends CustomLayout {
        private TextInputEditText textInputEditText;
        private String value;

        public LayoutText(int resLayoutId, String hint, String value) {
            super(null, resLayoutId, hint);
            this.value = value;
        }

        @Override
        void findViewById(View view) {
            super.findViewById(view);
            // Looked up by the same inner id as LayoutNumber, so any layout used with LayoutText
            // must give its edit text that id.
            textInputEditText = textInputLayout.findViewById(R.id.edit_text_number);
        }

        @Override
        public void configView() {
            super.configView();
            textInputEditText.setKeyListener(null);
            textInputEditText.setText(value);
        }

        @Override
        String getValue() {
            return String.valueOf(value);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings_config, menu);
        MenuItem itemSave = menu.findItem(R.id.menu_action_save);
        // Whether Save appears comes from isMenuSaveVisible, which subclasses override.
        itemSave.setVisible(isMenuSaveVisible());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_action_save) {
            onSaveClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates and collects every keyed layout, then writes the config. The first layout with an
     * error is painted red and the save stops there, leaving later layouts with their earlier
     * colour; layouts checked before it are painted black.
     */
    protected void onSaveClick() {
        Map<ConfigKey, String> mapCustomLayout = new HashMap<>();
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
            // Values are keyed by ConfigKey, so a later layout with the same key would replace an
            // earlier one.
            mapCustomLayout.put(customLayout.configKey, customLayout.getValue());
        }
        toast("Save File");

        try {
            final String generatedConfigText = ConfigParser.generateConfigText(configTextFromAssets, mapCustomLayout);
            //writing text to file
            File configOutputFile = new File(DirectoryUtils.getMediaDir(mContext), AppConstants.CONFIG_FILE_NAME);
            // The config is written to the app's media directory first, and that copy is the
            // source for the device copy below.
            if (!configOutputFile.exists()) {
                configOutputFile.createNewFile();
            }
            // getBytes encodes with the platform default charset.
            byte[] bytes = generatedConfigText.getBytes();
            IOUtils.writeStream(new FileOutputStream(configOutputFile), bytes);

            // The STORAGE value is the uppercased, trimmed label picked in the spinner. If no
            // device matches, the save ends after the local write and the screen stays open.
            EnvironmentSDCardCheck.Device selectedDevice = getDeviceByLabel(mapCustomLayout.get(ConfigKey.STORAGE));
            if (selectedDevice == null || TextUtils.isEmpty(selectedDevice.getUserLabel())) {
                return;
            }
            File destinationFile = null;
            final String access = selectedDevice.getAccess();
            File destinationDirectory = null;
            try {
                // A removable device with WRITE_FULL access gets the file in its signage
                // directory. A removable device with any other access, and any non-removable
                // device, gets it in the public Downloads directory.
                if (selectedDevice.isRemovable()) {
                    destinationDirectory = StorageUtils.getSignageDirectory(selectedDevice.getPath());
                    if (destinationDirectory == null) {
                        // When StorageUtils finds no signage directory, one named SIGNAGE_DIR_NAME
                        // is created with the device itself as the parent path.
                        destinationDirectory = new File(selectedDevice, AppConstants.SIGNAGE_DIR_NAME);
                        destinationDirectory.mkdirs();
                    }
                    if (EnvironmentSDCardCheck.WRITE_FULL.equalsIgnoreCase(access)) {
                        destinationFile = new File(destinationDirectory, AppConstants.CONFIG_FILE_NAME);
                    } else {
                        destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppConstants.CONFIG_FILE_NAME);
                    }
                } else {
                    destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppConstants.CONFIG_FILE_NAME);
                }
                if (!destinationFile.exists()) {
                    destinationFile.createNewFile();
                }
                IOUtils.copyFile(configOutputFile, destinationFile, null);
                // Without full write access, the media copy is also passed to CommandUtil.copyFile
                // with the signage directory as its target.
                if (!EnvironmentSDCardCheck.WRITE_FULL.equalsIgnoreCase(access)) {
                    CommandUtil.copyFile(configOutputFile, destinationDirectory);
                }
            } catch (IOException e) {
                // Copy failures are shown as a toast but still let the screen close below.
                toast(e.getMessage());
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } catch (IOException e) {
            // A failure while writing the media copy is only logged, and the screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * Compares the label, ignoring case, with each device's trimmed label; returns null for an
     * empty label, an absent or empty device array, or no match.
     */
    private EnvironmentSDCardCheck.Device getDeviceByLabel(String selectedLabel) {
        if (!TextUtils.isEmpty(selectedLabel)) {
            if (devices != null && devices.length > 0) {
                for (EnvironmentSDCardCheck.Device device : devices) {
                    if (device == null || TextUtils.isEmpty(device.getUserLabel())) {
                        continue;
                    }
                    final String label = device.getUserLabel().trim().toUpperCase();
                    if (selectedLabel.equalsIgnoreCase(label)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_config;
    }

    @Override
    protected void readIntent() {
        this.title = getIntent().getStringExtra("title");
    }

    @Override
    protected void loadFromStorage() {
        // The asset text is always read; the saved file is read only if it exists, and a read
        // error leaves configTextFromFile null.
        this.configTextFromAssets = IOUtils.getString(IOUtils.readFromAssetFile(mContext, AppConstants.CONFIG_FILE_NAME));
        String configTextFromFile = null;
        File configFile = new File(DirectoryUtils.getMediaDir(mContext), AppConstants.CONFIG_FILE_NAME);
        if (configFile.exists()) {
            try {
                configTextFromFile = IOUtils.getString(IOUtils.readStream(new FileInputStream(configFile)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.config = ConfigParser.parse(configTextFromFile, configTextFromAssets);
        // Reusing and clearing the list keeps a repeated load from duplicating fields.
        if (listCustomLayouts == null) {
            listCustomLayouts = new ArrayList<>();
        } else {
            listCustomLayouts.clear();
        }
        EnvironmentSDCardCheck.initDevices(mContext);
        devices = EnvironmentSDCardCheck.getDevices(mContext);
        if (devices != null && devices.length > 0) {
            final int deviceListSize = devices.length;
            ArrayList<String> listStorageLabel = new ArrayList<>(deviceListSize);
            String selectedStorageLabel = null;
            for (int i = 0; i < deviceListSize; i++) {
                EnvironmentSDCardCheck.Device device = devices[i];
                if (device == null || TextUtils.isEmpty(device.getUserLabel())) {
                    continue;
                }
                final String userLabel = device.getUserLabel().toUpperCase().trim();
                listStorageLabel.add(userLabel);
                // The first primary device with a label becomes the default. If no device is
                // primary, the spinner starts empty, and getError then reports EMPTY SELECTION
                // until the user picks one.
                if (device.isPrimary() && TextUtils.isEmpty(selectedStorageLabel)) {
                    selectedStorageLabel = userLabel;
                }
            }
            // The storage field is added only when the device array is non-empty, and it comes
            // before every other field.
            listCustomLayouts.add(new LayoutSpinner(ConfigKey.STORAGE, R.id.spinner_storage, "Storage", listStorageLabel, selectedStorageLabel));
        }
        addCustomLayouts();
    }

    /**
     * Adds three drop-downs and three number fields from parallel arrays, where index i of each
     * array describes one field, so the arrays must keep the same length and order. Values come
     * from config when present, uppercased so they match the spinner entries ignoring case, and
     * otherwise from the AppConstants defaults.
     */
    protected void addCustomLayouts() {
        ConfigKey[] keysString = {ConfigKey.MODE, ConfigKey.FILE_NAME_TYPE, ConfigKey.IMAGE_SCALE_TYPE};
        int[] cvIdString = {R.id.spinner_mode, R.id.spinner_file_name_type, R.id.spinner_image_scale_type};
        String[] hintString = {"Mode", "File Name Type", "Image Scale Type"};
        String[] valueString = (config == null) ? new String[]{
                ModeType.ALL.type.toUpperCase(),
                FileNameType.FIX.type.toUpperCase(),
                ImageFileScaleType.CENTER_CROP.type.toUpperCase()
        } : new String[]{
                config.getMode().type.toUpperCase(),
                config.getFileNameType().type.toUpperCase(),
                config.getImageScaleType().type.toUpperCase()
        };
        ArrayList<ArrayList<String>> listStringSpinner = new ArrayList<>();
        listStringSpinner.add(ModeType.getList());
        listStringSpinner.add(FileNameType.getList());
        listStringSpinner.add(ImageFileScaleType.getList());
        for (int i = 0; i < keysString.length; i++) {
            listCustomLayouts.add(new LayoutSpinner(keysString[i], cvIdString[i], hintString[i], listStringSpinner.get(i), valueString[i]));
        }

        ConfigKey[] keysInt = {ConfigKey.IMAGE_SLIDE_INTERVAL, ConfigKey.GIF_REPEAT_COUNT, ConfigKey.VIDEO_REPEAT_COUNT};
        int[] cvIdInt = {R.id.layout_image_slide_interval, R.id.layout_gif_repeat_count, R.id.layout_video_repeat_count};
        String[] hintInt = {"Image Slide Interval", "Gif Repeat Count", "Video Repeat Count"};
        int[] valueInt = (config == null) ? new int[]{AppConstants.DEFAULT_SLIDE_INTERVAL, AppConstants.DEFAULT_GIF_REPEAT_COUNT, AppConstants.DEFAULT_VIDEO_REPEAT_COUNT} : new int[]{
                config.getImageSlideInterval(),
                config.getGifRepeatCount(),
                config.getVideoRepeatCount()
        };
        // Each number field accepts 1 up to its AppConstants maximum, so zero is rejected.
        int[] minValueInt = new int[]{1, 1, 1};
        int[] maxValueInt = new int[]{AppConstants.DEFAULT_SLIDE_INTERVAL_MAX, AppConstants.DEFAULT_GIF_REPEAT_COUNT_MAX, AppConstants.DEFAULT_VIDEO_REPEAT_COUNT_MAX};
        for (int i = 0; i < keysInt.length; i++) {
            listCustomLayouts.add(new LayoutNumber(keysInt[i], cvIdInt[i], hintInt[i], valueInt[i], minValueInt[i], maxValueInt[i]));
        }
    }

    @Override
    protected void findView() {
        for (CustomLayout customLayout : listCustomLayouts) {
            // Each id must exist in the current layout, because the layout methods use the view
            // without a null check.
            customLayout.findViewById(findViewById(customLayout.resLayoutId));
        }
    }

    @Override
    protected void configView() {
        // The title comes from the intent extra read in readIntent.
        setActionBarTitle(title);
        for (CustomLayout customLayout : listCustomLayouts) {
            customLayout.configView();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        for (CustomLayout customLayout : listCustomLayouts) {
            customLayout.setListener();
        }
    }

    /**
     * The base screen always offers Save; the file screens override this.
     */
    protected boolean isMenuSaveVisible() {
        return true;
    }
}
