/*
 * Saves a signage record received from the server into preferences, one field per key, through
 * SettingHelper.
 */
package io.alvarix.signage.usb.storage.setting;

import android.content.Context;

import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.model.server.ServerSignageModel;

public class SettingClient implements AppConstants {


    public static void registerSignage(Context context, ServerSignageModel signageModel) {
        // A null model leaves every stored value as it was; otherwise the six fields are written
        // as six separate commits.
        if (signageModel == null) return;
        SettingHelper.setSignageId(context, signageModel.id);
        SettingHelper.setSignageTitle(context, signageModel.title);
        SettingHelper.setSignageActivatedAt(context, signageModel.activated_at);
        SettingHelper.setSignageUserId(context, signageModel.user_id);
        SettingHelper.setSignageConfig(context, signageModel.config);
        SettingHelper.setLicense(context, signageModel.is_licensed);
    }


}
