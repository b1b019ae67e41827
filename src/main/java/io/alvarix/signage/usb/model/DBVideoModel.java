/*
 * Parcelable file model for videos that adds a video repeat count. The count comes from
 * setVideoRepeatCount or, under the DYNAMIC file-name type, from the file name's "rc" token, and
 * it is clamped when read.
 */
package io.alvarix.signage.usb.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.alvarix.signage.usb.constants.AppConstants;

public class DBVideoModel extends DBFileModel implements Parcelable {

    public static final Creator<DBVideoModel> CREATOR = new Creator<DBVideoModel>() {
        @Override
        public DBVideoModel createFromParcel(Parcel in) {
            return new DBVideoModel(in);
        }

        @Override
        public DBVideoModel[] newArray(int size) {
            return new DBVideoModel[size];
        }
    };

    private int videoRepeatCount;

    public DBVideoModel() {
        super();
    }

    public DBVideoModel(String name) {
        super(name);
    }

    protected DBVideoModel(Parcel in) {
        super(in);
        videoRepeatCount = in.readInt();
    }

    /**
     * A negative value reads as DEFAULT_VIDEO_REPEAT_COUNT and a value above
     * DEFAULT_VIDEO_REPEAT_COUNT_MAX reads as that maximum; the field itself is not changed.
     */
    public int getVideoRepeatCount() {
        if (videoRepeatCount < 0)
            return AppConstants.DEFAULT_VIDEO_REPEAT_COUNT;
        else if (videoRepeatCount > AppConstants.DEFAULT_VIDEO_REPEAT_COUNT_MAX)
            return AppConstants.DEFAULT_VIDEO_REPEAT_COUNT_MAX;
        return videoRepeatCount;
    }

    public void setVideoRepeatCount(int videoRepeatCount) {
        this.videoRepeatCount = videoRepeatCount;
    }

    @Override
    public void applyFileNameType(FileNameType fileNameType) {
        super.applyFileNameType(fileNameType);

        if (fileNameType == FileNameType.DYNAMIC) {
            String videoRepeatCountText = getValuesFromFileName(ConfigKey.VIDEO_REPEAT_COUNT);
            // Missing or unparseable text keeps the current count. nameHasInfo is overwritten, so
            // it becomes false when the name has no rc token. Example: "clip.rc_2.mp4" sets 2.
            videoRepeatCount = ConfigParser.getPositiveIntNumber(videoRepeatCountText, videoRepeatCount);
            nameHasInfo = !TextUtils.isEmpty(videoRepeatCountText);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, in the order the Parcel constructor reads them.
        dest.writeInt(videoRepeatCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
