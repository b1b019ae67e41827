/*
 * Shared base for API response wrappers. The constructor parses the response text, reads the
 * common status and error fields and, when asked, calls the subclass's parseIds hook to read data
 * specific to that response from jResult. Status text is resolved through STATUS on every query.
 */
package io.alvarix.signage.usb.model.api;

import io.alvarix.signage.usb.api.json.JSONReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class APIBaseModel {
    public final JSONObject jResult;
    private String status;
    public int status_code;
    public String error;
    public int error_code;
    public String message;

    /**
     * parseIds runs inside this constructor, before subclass field initializers, so a subclass
     * field set there must have no explicit initializer or it will be overwritten. When the text
     * yields no object, the fields stay null or 0 and the status resolves to DEFAULT.
     */
    public APIBaseModel(String text, boolean isParseIds) {
        jResult = JSONReader.getJSONObject(text);
        if (jResult != null) {
            status = JSONReader.getString(jResult, "status");
            status_code = JSONReader.getInt(jResult, "status_code");
            error = JSONReader.getString(jResult, "error");
            error_code = JSONReader.getInt(jResult, "error_code");
            message = JSONReader.getString(jResult, "message");
            if (isParseIds) {
                parseIds();
            }
        }
    }

    public STATUS getStatus() {
        return STATUS.getByStatus(status);
    }

    public boolean isSuccess() {
        return STATUS.SUCCESS == STATUS.getByStatus(status);
    }

    public boolean isFail() {
        return STATUS.FAIL == STATUS.getByStatus(status);
    }

    abstract void parseIds();

    /**
     * Keeps only elements that unbox as Integer; others throw inside the loop and are skipped, so
     * [1,"2",3] gives [1,3].
     */
    public static ArrayList<Integer> parseIds(JSONObject jObject, String key) {
        ArrayList<Integer> list = new ArrayList<>();
        JSONArray jArray = JSONReader.getJSONArray(jObject, key);
        if (jArray != null && jArray.length() > 0) {
            int count = jArray.length();
            for (int i = 0; i < count; i++) {
                try {
                    int id = (int) jArray.get(i);
                    list.add(id);
                } catch (Exception ex) {
                }
            }
        }
        return list;
    }
}
