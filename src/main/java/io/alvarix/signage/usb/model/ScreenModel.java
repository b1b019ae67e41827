/*
 * Describes one rectangular display region whose two corners each have coordinates that are either
 * pixels or a percentage of device width or height. parses reads a "screens" array and builds one
 * model per element through parse, and getPoint turns a stored coordinate into pixels. The
 * comma-separated dir text is split lazily and cached by getDir. Models also pass through Android
 * Parcels, which store each point type as its short code and restore it with the same defaults
 * parse uses.
 */
package io.alvarix.signage.usb.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.alvarix.signage.usb.api.json.JSONReader;
import io.alvarix.signage.usb.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenModel implements Parcelable {

    /**
     * Private, so instances come only from parse, getDefaultScreen or the Parcel constructor.
     */
    private ScreenModel() {
    }

    public String name;
    public boolean show_name;
    // point should be either absolute or percentage
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    /**
     * When a JSON code is missing or unknown, parse sets the x types to WIDTH_PERCENTAGE and the y
     * types to HEIGHT_PERCENTAGE.
     */
    public PointType x1_type;
    public PointType y1_type;
    public PointType x2_type;
    public PointType y2_type;
    /**
     * Raw comma-separated text; listDir caches its split form after the first getDir call.
     */
    private String dir;
    private ArrayList<String> listDir;

    /**
     * The split keeps spaces and drops trailing empty parts, so "a, b," gives "a" and " b", and an
     * empty dir gives an empty list. Each call returns the same mutable cached list.
     */
    public ArrayList<String> getDir() {
        if (listDir == null) {
            listDir = new ArrayList<>();
            if (!TextUtils.isEmpty(dir)) {
                String[] strings = dir.split(",");
                listDir.addAll(Arrays.asList(strings));
            }
        }
        return listDir;
    }

    /**
     * A missing "screens" array yields an empty list; otherwise elements are parsed in array
     * order.
     */
    public static ArrayList<ScreenModel> parses(String model) {
        ArrayList<ScreenModel> list = new ArrayList<>();
        JSONObject jResult = JSONReader.getJSONObject(model);
        JSONArray jScreens = JSONReader.getJSONArray(jResult, "screens");
        if (jScreens != null) {
            int count = jScreens.length();
            if (count > 0) {
                for (int index = 0; index < count; index++) {
                    JSONObject jScreen = JSONReader.getJSONObject(jScreens, index);
                    list.add(parse(jScreen));
                }
            }
        }
        return list;
    }

    public static ScreenModel parse(final JSONObject jModel) {
        ScreenModel model = new ScreenModel();
        model.name = JSONReader.getString(jModel, "name");
        model.show_name = JSONReader.getBoolean(jModel, "show_name");
        model.x1 = JSONReader.getInt(jModel, "x1");
        model.y1 = JSONReader.getInt(jModel, "y1");
        model.x2 = JSONReader.getInt(jModel, "x2");
        model.y2 = JSONReader.getInt(jModel, "y2");
        model.x1_type = PointType.getByType(JSONReader.getString(jModel, "x1_type"), PointType.WIDTH_PERCENTAGE);
        model.y1_type = PointType.getByType(JSONReader.getString(jModel, "y1_type"), PointType.HEIGHT_PERCENTAGE);
        model.x2_type = PointType.getByType(JSONReader.getString(jModel, "x2_type"), PointType.WIDTH_PERCENTAGE);
        model.y2_type = PointType.getByType(JSONReader.getString(jModel, "y2_type"), PointType.HEIGHT_PERCENTAGE);
        model.dir = JSONReader.getString(jModel, "dir");
        return model;
    }

    /**
     * Uses the device's current width and height from DeviceUtils as the percentage base.
     */
    public static int getPoint(Context context, int size, PointType type) {
        return getPoint(size, type, DeviceUtils.getWidth(context), DeviceUtils.getHeight(context));
    }

    /**
     * Multiplies before dividing so integer division truncates only once: 25 percent of width 1920
     * gives 480, and 33 percent of 1366 gives 45078 / 100 = 450. A null type counts as width
     * percentage, and ABSOLUTE returns size unchanged.
     */
    public static int getPoint(int size, PointType type, int screenWidth, int screenHeight) {
        if (type == null) {
            type = PointType.WIDTH_PERCENTAGE;
        }
        switch (type) {
            case WIDTH_PERCENTAGE:
                return size * screenWidth / 100;
            case HEIGHT_PERCENTAGE:
                return size * screenHeight / 100;
            default:
                return size;
        }
    }

    /**
     * Default Full Screen Model
     */
    public static ScreenModel getDefaultScreen() {
        // Spans the whole display as 0 to 100 percent, so on a 1920x1080 device the corners become
        // (0,0) and (1920,1080).
        ScreenModel model = new ScreenModel();
        model.name = "Default_FullScreen";
        model.show_name = false;
        model.x1 = 0;
        model.y1 = 0;
        model.x2 = 100;
        model.y2 = 100;
        model.x1_type = PointType.WIDTH_PERCENTAGE;
        model.y1_type = PointType.HEIGHT_PERCENTAGE;
        model.x2_type = PointType.WIDTH_PERCENTAGE;
        model.y2_type = PointType.HEIGHT_PERCENTAGE;
        model.dir = "";
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeByte((byte) (this.show_name ? 1 : 0));
        dest.writeInt(this.x1);
        dest.writeInt(this.y1);
        dest.writeInt(this.x2);
        dest.writeInt(this.y2);
        dest.writeString(this.x1_type.getType());
        dest.writeString(this.y1_type.getType());
        dest.writeString(this.x2_type.getType());
        dest.writeString(this.y2_type.getType());
        dest.writeString(this.dir);
    }

    /**
     * Reads fields in the order writeToParcel wrote them, and unknown codes get the same defaults
     * as parse.
     */
    protected ScreenModel(Parcel in) {
        this.name = in.readString();
        this.show_name = in.readByte() != 0;
        this.x1 = in.readInt();
        this.y1 = in.readInt();
        this.x2 = in.readInt();
        this.y2 = in.readInt();
        this.x1_type = PointType.getByType(in.readString(), PointType.WIDTH_PERCENTAGE);
        this.y1_type = PointType.getByType(in.readString(), PointType.HEIGHT_PERCENTAGE);
        this.x2_type = PointType.getByType(in.readString(), PointType.WIDTH_PERCENTAGE);
        this.y2_type = PointType.getByType(in.readString(), PointType.HEIGHT_PERCENTAGE);
        this.dir = in.readString();
    }

    /**
     * Lets Android rebuild ScreenModel instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ScreenModel> CREATOR = new Parcelable.Creator<ScreenModel>() {
        @Override
        public ScreenModel createFromParcel(Parcel source) {
            return new ScreenModel(source);
        }

        @Override
        public ScreenModel[] newArray(int size) {
            return new ScreenModel[size];
        }
    };
}
