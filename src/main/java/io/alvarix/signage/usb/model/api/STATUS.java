/*
 * Lists API response statuses and resolves response text to one of them, returning DEFAULT for
 * null, empty or unrecognized text.
 */
package io.alvarix.signage.usb.model.api;

import android.text.TextUtils;

/**
 * API Response Status
 */
public enum STATUS {
    SUCCESS("success"),
    ERROR("error"),
    FAIL("fail"),
    DEFAULT("default");

    public String status;

    STATUS(final String status) {
        this.status = status;
    }

    /**
     * Matching is case-sensitive, unlike the model enums, so "Success" gives DEFAULT rather than
     * SUCCESS.
     */
    public static STATUS getByStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return DEFAULT;
        }
        STATUS[] values = STATUS.values();
        if (values != null && values.length > 0) {
            for (STATUS apiStatus : values) {
                if (apiStatus.status.equals(status)) {
                    return apiStatus;
                }
            }
        }
        return DEFAULT;
    }
}
