/*
 * Parcelable file model for still images that adds a slide interval and a scale type. Values come
 * from the setters or, under the DYNAMIC file-name type, from the "si" and "st" tokens in the file
 * name. The getters clamp the interval and replace a missing scale type with CENTER_CROP.
 */
package io.alvarix.signage.usb.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.alvarix.signage.usb.constants.AppConstants;

import java.util.HashMap;

public class DBImageModel extends DBFileModel implements Parcelable {

    public static final Creator<DBImageModel> CREATOR = new Creator<DBImageModel>() {
        @Override
        public DBImageModel createFromParcel(Parcel in) {
            return new DBImageModel(in);
        }

        @Override
        public DBImageModel[] newArray(int size) {
            return new DBImageModel[size];
        }
    };

    private int slideInterval;

    private ImageFileScaleType scaleType;

    public DBImageModel() {
        super();
    }

    public DBImageModel(String name) {
        super(name);
    }

    protected DBImageModel(Parcel in) {
        super(in);
        slideInterval = in.readInt();
        // Reads the type string that writeToParcel wrote and maps it back to the enum.
        scaleType = ImageFileScaleType.getByType(in.readString());
    }

    /**
     * A negative value reads as DEFAULT_SLIDE_INTERVAL and a value above
     * DEFAULT_SLIDE_INTERVAL_MAX reads as that maximum; 0 is returned as is.
     */
    public int getSlideInterval() {
        if (slideInterval < 0)
            return AppConstants.DEFAULT_SLIDE_INTERVAL;
        else if (slideInterval > AppConstants.DEFAULT_SLIDE_INTERVAL_MAX)
            return AppConstants.DEFAULT_SLIDE_INTERVAL_MAX;
        return slideInterval;
    }

    public void setSlideInterval(int slideInterval) {
        this.slideInterval = slideInterval;
    }

    public ImageFileScaleType getScaleType() {
        if (scaleType == null)
            return ImageFileScaleType.CENTER_CROP;
        return scaleType;
    }

    public void setScaleType(ImageFileScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void applyFileNameType(FileNameType fileNameType) {
        super.applyFileNameType(fileNameType);
        if (fileNameType == FileNameType.DYNAMIC) {
            HashMap<String, String> validConfigMap = getValuesFromFileName();

            if (validConfigMap == null || validConfigMap.isEmpty())
                return;

            boolean imageScaleTypeFound = false;
            boolean imageSlideIntervalFound = false;

            // Scans the parsed name settings, skips other keys, and stops once both tokens have
            // been handled. Example: "ad.si_7-st_x.png" sets slideInterval to 7 and passes "x" to
            // the scale-type lookup.
            for (String validConfigKey : validConfigMap.keySet()) {
                String validConfigValue = validConfigMap.get(validConfigKey);

                if(imageScaleTypeFound && imageSlideIntervalFound)
                    break;

                if (ConfigKey.IMAGE_SCALE_TYPE.shortForm.equalsIgnoreCase(validConfigKey.toLowerCase().trim())) {
                    scaleType = ImageFileScaleType.getByType(validConfigValue, scaleType);
                    // Here nameHasInfo is only ever turned on, never reset to false.
                    nameHasInfo = !nameHasInfo ? !TextUtils.isEmpty(validConfigValue) : true;
                    imageScaleTypeFound = true;
                    continue;
                }

                if (ConfigKey.IMAGE_SLIDE_INTERVAL.shortForm.equalsIgnoreCase(validConfigKey.toLowerCase().trim())) {
                    // Unparseable text keeps the current interval.
                    slideInterval = ConfigParser.getPositiveIntNumber(validConfigValue, slideInterval);
                    nameHasInfo = !nameHasInfo ? !TextUtils.isEmpty(validConfigValue) : true;
                    imageSlideIntervalFound = true;
                    continue;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Field order must match the Parcel constructor: base fields, then the interval, then the
        // scale type.
        dest.writeInt(slideInterval);
        // A scale type never set is written as the getter's CENTER_CROP.
        dest.writeString(getScaleType().type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
