/*
 * Tells how a screen coordinate is read: as raw pixels or as a percentage of device width or
 * height. getByType resolves the short code ignoring case and falls back to the caller's default.
 */
package io.alvarix.signage.usb.model;

import android.text.TextUtils;

public enum PointType {
    ABSOLUTE("abs"),
    WIDTH_PERCENTAGE("w"),
    HEIGHT_PERCENTAGE("h");

    private final String type;

    PointType(String type) {
        this.type = type;
    }

    public static PointType getByType(String type, PointType defaultPointType) {
        PointType[] pointTypes = PointType.values();
        if (!TextUtils.isEmpty(type)) {
            for (PointType pointType : pointTypes) {
                if (type.equalsIgnoreCase(pointType.getType())) {
                    return pointType;
                }
            }
        }
        return defaultPointType;
    }

    public String getType() {
        return type;
    }
}
