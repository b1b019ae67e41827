/*
 * Enumerates the file-name modes. Under DYNAMIC the file models read settings from file names; FIX
 * leaves their values as they are. getByType matches its type text case-insensitively and falls
 * back to FIX or a given default.
 */
package io.alvarix.signage.usb.model;

import android.text.TextUtils;

import java.util.ArrayList;

public enum FileNameType {

    FIX("fix"),
    DYNAMIC("dynamic");

    public String type;

    FileNameType(String type) {
        this.type = type;
    }

    public static FileNameType getByType(String type) {
        return getByType(type, FIX);
    }

    public static FileNameType getByType(String type, FileNameType defaultFileNameType) {
        if (!TextUtils.isEmpty(type)) {
            FileNameType[] fileNameTypes = FileNameType.values();
            if (fileNameTypes != null && fileNameTypes.length > 0) {
                for (FileNameType fileNameType : fileNameTypes) {
                    if (type.equalsIgnoreCase(fileNameType.type)) {
                        return fileNameType;
                    }
                }
            }
        }
        return defaultFileNameType;
    }

    /**
     * Returns the type strings upper-cased in declaration order, giving FIX then DYNAMIC.
     */
    public static ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        FileNameType[] fileNameTypes = FileNameType.values();
        if (fileNameTypes != null && fileNameTypes.length > 0) {
            for (FileNameType fileNameType : fileNameTypes) {
                list.add(fileNameType.type.toUpperCase());
            }
        }
        return list;
    }
}
