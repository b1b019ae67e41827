/*
 * Wraps the register-signage API response and always parses its nested "signage" object into a
 * ServerSignageModel.
 */
package io.alvarix.signage.usb.model.api;

import io.alvarix.signage.usb.model.server.ServerSignageModel;

public class APIRegisterSignageModel extends APIBaseModel {

    public APIRegisterSignageModel(String text) {
        super(text, true);
    }

    @Override
    void parseIds() {
        signage = ServerSignageModel.parse(jResult, "signage");
    }

    public ServerSignageModel signage;
}
