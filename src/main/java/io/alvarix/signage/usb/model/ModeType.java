/*
 * Maps text names of signage display modes to enum constants and lists them for display; lookups
 * ignore case and fall back to a default, ALL unless the caller supplies another.
 */
package io.alvarix.signage.usb.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Signage Modes
 */
public enum ModeType {
    IMAGE("image"),
    ANIMATION("animation"),
    VIDEO("video"),
    ALL("all");

    ModeType(String type) {
        this.type = type;
    }

    public String type;

    /**
     * Null, empty or unknown text resolves to ALL, and "Video" resolves to VIDEO.
     */
    public static ModeType getByType(String type) {
        return getByType(type, ALL);
    }

    public static ModeType getByType(String type, ModeType defaultType) {
        if (!TextUtils.isEmpty(type)) {
            ModeType[] modeTypes = ModeType.values();
            if (modeTypes != null && modeTypes.length > 0) {
                for (ModeType modeType : modeTypes) {
                    if (type.equalsIgnoreCase(modeType.type)) {
                        return modeType;
                    }
                }
            }
        }
        return defaultType;
    }

    /**
     * Returns IMAGE, ANIMATION, VIDEO, ALL in declaration order, each upper-cased from its key.
     */
    public static ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        ModeType[] modeTypes = ModeType.values();
        if (modeTypes != null && modeTypes.length > 0) {
            for (ModeType modeType : modeTypes) {
                list.add(modeType.type.toUpperCase());
            }
        }
        return list;
    }
}
