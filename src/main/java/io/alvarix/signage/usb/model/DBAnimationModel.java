/*
 * Parcelable file model for animated images that adds a GIF repeat count. The count comes from
 * setGifRepeatCount or, under the DYNAMIC file-name type, from the "rc" token in the file name,
 * and it is clamped when read.
 */
package io.alvarix.signage.usb.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.alvarix.signage.usb.constants.AppConstants;

public class DBAnimationModel extends DBFileModel implements Parcelable {

    public static final Creator<DBAnimationModel> CREATOR = new Creator<DBAnimationModel>() {
        @Override
        public DBAnimationModel createFromParcel(Parcel in) {
            return new DBAnimationModel(in);
        }

        @Override
        public DBAnimationModel[] newArray(int size) {
            return new DBAnimationModel[size];
        }
    };

    private int gifRepeatCount;

    public DBAnimationModel() {
        super();
    }

    public DBAnimationModel(String name) {
        super(name);
    }

    protected DBAnimationModel(Parcel in) {
        super(in);
        gifRepeatCount = in.readInt();
    }

    /**
     * A negative value reads as the default and a value above DEFAULT_GIF_REPEAT_COUNT_MAX reads
     * as that maximum; the stored field stays unchanged.
     */
    public int getGifRepeatCount() {
        if (gifRepeatCount < 0)
            return AppConstants.DEFAULT_GIF_REPEAT_COUNT;
        else if (gifRepeatCount > AppConstants.DEFAULT_GIF_REPEAT_COUNT_MAX)
            return AppConstants.DEFAULT_GIF_REPEAT_COUNT_MAX;
        return gifRepeatCount;
    }

    public void setGifRepeatCount(int gifRepeatCount) {
        this.gifRepeatCount = gifRepeatCount;
    }

    @Override
    public void applyFileNameType(FileNameType fileNameType) {
        super.applyFileNameType(fileNameType);
        if (fileNameType == FileNameType.DYNAMIC) {
            String gifRepeatCountText = getValuesFromFileName(ConfigKey.GIF_REPEAT_COUNT);
            // Missing or unparseable text keeps the current count. Example: "intro.rc_3.gif" sets
            // 3 and makes nameHasInfo true; a name without an rc token makes it false.
            gifRepeatCount = ConfigParser.getPositiveIntNumber(gifRepeatCountText, gifRepeatCount);
            nameHasInfo = !TextUtils.isEmpty(gifRepeatCountText);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, matching the read order in the Parcel constructor.
        dest.writeInt(gifRepeatCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
