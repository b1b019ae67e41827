/*
 * Holds one signage device record sent by the server, built only through the static parse methods.
 * parse(JSONObject, String) takes the object nested under the key and hands it to
 * parse(JSONObject), which copies each field with JSONReader and returns null when it gets no
 * object. Most values, including the version code, coordinates and config, stay as strings.
 */
package io.alvarix.signage.usb.model.server;

import io.alvarix.signage.usb.api.json.JSONReader;

import org.json.JSONObject;

public class ServerSignageModel {
    public int id;
    public String signage_udid;
    public int user_id;
    public String online_at;
    public String activated_at;
    public String title;
    public String bundle_package;
    public String version_code;
    public String version_name;
    public String latitude;
    public String longitude;
    public String city;
    public String sub_state;
    public String state;
    public String country_name;
    public int country_id;
    /**
     * Kept as unparsed text; nothing here reads its contents.
     */
    public String config;
    public boolean is_licensed;

    private ServerSignageModel() {
    }

    /**
     * Callers must check for null, which the single-object overload returns when it receives no
     * object.
     */
    public static ServerSignageModel parse(JSONObject jResult, String key) {
        return parse(JSONReader.getJSONObject(jResult, key));
    }

    /**
     * Each field is read separately by its key, so a key missing from the response leaves only
     * that field at whatever JSONReader returns for it.
     */
    public static ServerSignageModel parse(final JSONObject jSignage) {
        if (jSignage != null) {
            ServerSignageModel model = new ServerSignageModel();
            model.id = JSONReader.getInt(jSignage, "id");
            model.signage_udid = JSONReader.getString(jSignage, "signage_udid");
            model.user_id = JSONReader.getInt(jSignage, "user_id");
            model.online_at = JSONReader.getString(jSignage, "online_at");
            model.activated_at = JSONReader.getString(jSignage, "activated_at");
            model.title = JSONReader.getString(jSignage, "title");
            model.bundle_package = JSONReader.getString(jSignage, "bundle_package");
            model.version_code = JSONReader.getString(jSignage, "version_code");
            model.version_name = JSONReader.getString(jSignage, "version_name");
            model.latitude = JSONReader.getString(jSignage, "latitude");
            model.longitude = JSONReader.getString(jSignage, "longitude");
            model.city = JSONReader.getString(jSignage, "city");
            model.sub_state = JSONReader.getString(jSignage, "sub_state");
            model.state = JSONReader.getString(jSignage, "state");
            model.country_name = JSONReader.getString(jSignage, "country_name");
            model.country_id = JSONReader.getInt(jSignage, "country_id");
            model.config = JSONReader.getString(jSignage, "config");
            model.is_licensed = JSONReader.getBoolean(jSignage, "is_licensed");
            return model;
        }
        return null;
    }
}
