/*
 * Maps text names of image scaling modes to enum constants and lists them for display. Lookups
 * ignore case and fall back to a caller-given default, or to CENTER_CROP when none is given.
 */
package io.alvarix.signage.usb.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Image Loader Scale Type
 */
public enum ImageFileScaleType {
    FIT("fit"),
    CENTER_INSIDE("centerInside"),
    CENTER_CROP("centerCrop");

    ImageFileScaleType(String type) {
        this.type = type;
    }

    /**
     * Mixed-case key such as "centerInside"; getList upper-cases it, and getByType still matches
     * that form because it compares ignoring case.
     */
    public String type;

    public static ImageFileScaleType getByType(String type) {
        return getByType(type, CENTER_CROP);
    }

    /**
     * Null or empty input returns defaultType without scanning; "CENTERCROP" resolves to
     * CENTER_CROP, while unknown text returns defaultType, which may itself be null.
     */
    public static ImageFileScaleType getByType(String type, ImageFileScaleType defaultType) {
        if (!TextUtils.isEmpty(type)) {
            ImageFileScaleType[] imageFileScaleTypes = ImageFileScaleType.values();
            if (imageFileScaleTypes != null && imageFileScaleTypes.length > 0) {
                for (ImageFileScaleType imageFileScaleType : imageFileScaleTypes) {
                    if (type.equalsIgnoreCase(imageFileScaleType.type)) {
                        return imageFileScaleType;
                    }
                }
            }
        }
        return defaultType;
    }

    /**
     * Entries follow declaration order, giving FIT, CENTERINSIDE, CENTERCROP.
     */
    public static ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        ImageFileScaleType[] imageFileScaleTypes = ImageFileScaleType.values();
        if (imageFileScaleTypes != null && imageFileScaleTypes.length > 0) {
            for (ImageFileScaleType imageFileScaleType : imageFileScaleTypes) {
                list.add(imageFileScaleType.type.toUpperCase());
            }
        }
        return list;
    }
}
