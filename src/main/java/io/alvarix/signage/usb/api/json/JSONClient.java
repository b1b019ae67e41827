/*
 * Parses a registration reply's JSON text into a model and saves its signage through the settings
 * store only when the model reports success. The caller gets back one of two fixed result strings
 * from the app constants, not the model or any error detail.
 */
package io.alvarix.signage.usb.api.json;

import android.content.Context;
import android.text.TextUtils;

import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.model.api.APIRegisterSignageModel;
import io.alvarix.signage.usb.model.api.STATUS;
import io.alvarix.signage.usb.storage.setting.SettingClient;

public class JSONClient {
    private static final String RESULT_CLIENT_SUCCESS = AppConstants.API_CLIENT_SUCCESS;
    private static final String RESULT_CLIENT_FAILED = AppConstants.API_CLIENT_FAILED;

    private JSONClient() {
    }

    public static String register(Context context, String jsonStr) {
        // Null or empty text fails at once, so no model is built and settings are not touched.
        if (TextUtils.isEmpty(jsonStr)) return RESULT_CLIENT_FAILED;

        APIRegisterSignageModel model = new APIRegisterSignageModel(jsonStr);
        STATUS status = model.getStatus();

        if (status == STATUS.SUCCESS)
            SettingClient.registerSignage(context, model.signage);

        return (status == STATUS.SUCCESS) ? RESULT_CLIENT_SUCCESS : RESULT_CLIENT_FAILED;
    }
}
