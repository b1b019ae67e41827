/*
 * Base model for a media file, identified by its name and Uri. Its file-name parser reads settings
 * placed between the first and last dot. Subclasses pull those settings out in applyFileNameType
 * to override their own values and to set nameHasInfo. Only name and fileUri go into a Parcel;
 * subclasses append their own fields after calling writeToParcel here.
 */
package io.alvarix.signage.usb.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class DBFileModel implements Parcelable{

    public String name;
    public Uri fileUri;
    /**
     * Set by subclasses when the file name supplied a setting. It is not written to the Parcel, so
     * a parcelled copy has it false.
     */
    public boolean nameHasInfo;

    public DBFileModel() {
    }

    public DBFileModel(String name) {
        this.name = name;
    }

    protected DBFileModel(Parcel in) {
        name = in.readString();
        fileUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public boolean isNameHasInfo() {
        return nameHasInfo;
    }

    public String getFileTypeDisplayText(){
        if (TextUtils.isEmpty(name))
            return name;

        // Strips only the last extension: "a.b.mp4" gives "a.b", and a name with no dot is
        // returned as is.
        int index = name.lastIndexOf(".");
        if (index < 0 || index >= name.length())
            return name;
        return name.substring(0, index);
    }

    public String getValuesFromFileName(ConfigKey configKey) {
        if (configKey == null)
            return null;

        HashMap<String, String> fileNameConfigMap = getValuesFromFileName();
        if (fileNameConfigMap != null && !fileNameConfigMap.isEmpty()) {
            for (String fileNameKey : fileNameConfigMap.keySet()) {
                String fileNameValue = fileNameConfigMap.get(fileNameKey);
                // Map keys are matched against the constant's short form, so IMAGE_SLIDE_INTERVAL
                // looks for "si".
                if (configKey.shortForm.equalsIgnoreCase(fileNameKey.toLowerCase().trim())) {
                    return fileNameValue;
                }
            }
        }
        return null;
    }

    public HashMap<String, String> getValuesFromFileName() {
        if (TextUtils.isEmpty(name))
            return null;

        int firstDotIndex = name.indexOf(".");
        int lastDotIndex = name.lastIndexOf(".");

        if (firstDotIndex == -1 || lastDotIndex == -1 || firstDotIndex == lastDotIndex)
            return null;

        // Example: "promo.si_10-st_fit.jpg" gives "si_10-st_fit", which splits into si_10 and
        // st_fit and yields the map {si=10, st=fit}. A name with only one dot has no settings.
        String config = name.substring(firstDotIndex + 1, lastDotIndex);

        if (TextUtils.isEmpty(config))
            return null;

        String[] configArr = config.split("-");

        if (configArr == null || configArr.length < 1)
            return null;

        HashMap<String, String> configParameterMap = null;

        for (String configParameterStr : configArr) {
            if (configParameterStr.contains("_")) {
                String[] configParameterValues = configParameterStr.split("_");
                // Pieces with no underscore, or with more than one, are skipped, and a repeated
                // key keeps its last value. The map stays null if no piece is valid.
                if (configParameterValues != null && configParameterValues.length == 2) {
                    String key = configParameterValues[0];
                    String value = configParameterValues[1];
                    if (configParameterMap == null)
                        configParameterMap = new HashMap<>();
                    configParameterMap.put(key, value);
                }
            }
        }

        return configParameterMap;
    }

    public void applyFileNameType(FileNameType fileNameType) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(fileUri, flags);
    }
}
