/*
 * Builds the device registration request body and hands it to APIThread as a PUT to the register
 * URI. Any failure while the body is being built is reported through the given callback with the
 * REGISTER tag.
 */
package io.alvarix.signage.usb.api.client;

import android.content.Context;
import android.os.Bundle;

import io.alvarix.signage.usb.api.restclient.RestClient;
import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class APICall {

    public static void register(Context context, Bundle bundle, APICallBack apiCallBack, APIThread.THREAD_TYPE thread_type) {
        APIBaseCallBack.TAG tag = APIBaseCallBack.TAG.REGISTER;
        try {
            // build json object data
            JSONObject jsonObjectData = new JSONObject();
            JSONObject jsonObjectSignage = new JSONObject();

            // The signage object carries the app package, version name, version code as a string,
            // device UDID and system info. On these fresh objects, accumulate simply sets each
            // key.
            jsonObjectSignage.accumulate("package", context.getPackageName());
            jsonObjectSignage.accumulate("version_name", DeviceUtils.getVersionName(context));
            jsonObjectSignage.accumulate("version_code", String.valueOf(DeviceUtils.getVersionCode(context)));
            jsonObjectSignage.accumulate("udid", DeviceUtils.getSignageUDID(context));
            jsonObjectSignage.accumulate("system_info", DeviceUtils.getSystemInfo(context));

            jsonObjectData.accumulate("signage", jsonObjectSignage);

            // The final body has the shape {source, data: {signage: {...}}}, with source taken
            // from AppConstants.
            JSONObject jsonObject = getApiJsonObject();

            jsonObject.accumulate("data", jsonObjectData);

            APIThread.getInstance().runWriteRequestOnThread(context, RestClient.RequestMethod.PUT,  apiCallBack,  tag, APIConstant.URI_REGISTER, jsonObject.toString(), thread_type);
        } catch (Exception e) {
            apiCallBack.onApiFail(e, tag);
        }
    }

    private static JSONObject getApiJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.accumulate("source", AppConstants.SOURCE_TYPE_ANDROID_SIGNAGE);

        return jsonObject;
    }
}
