/*
 * Sends HTTP requests through HttpURLConnection and returns each response body as a byte array.
 * The public get, post, put, patch and delete methods only choose the verb and build a parallel
 * pair of header-name and header-value arrays. GET goes through readRequest, and the other verbs
 * go through writeRequest, which also sends a body. addRequestProperties applies the header pairs,
 * and a single shared instance comes from getInstance.
 */
package io.alvarix.signage.usb.api.restclient;

import android.text.TextUtils;

import io.alvarix.signage.usb.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

public class RestClient {
    private static RestClient instance;

    private RestClient() {
    }

    /**
     * The instance is created on the first call and then reused. It holds no per-request state, so
     * each request opens its own connection.
     */
    public static RestClient getInstance() {
        if (instance == null)
            instance = new RestClient();
        return instance;
    }

    public byte[] get(String url) throws Exception {
        // Passing 0 and 0 makes the range text empty, and addRequestProperties skips empty values,
        // so a plain get sends no Range header.
        return get(url, 0, 0);
    }

    public byte[] get(String url, long startBytes, long endBytes) throws Exception {
        RequestProperty[] properties = {
                RequestProperty.CONTENT_TYPE,
                RequestProperty.ACCEPT,
                RequestProperty.RANGE
        };
        RequestPropertyValue[] propertyValues = {
                RequestPropertyValue.APPLICATION_JSON,
                RequestPropertyValue.APPLICATION_JSON,
                null
        };
        // The two enum arrays become parallel string arrays, where position i of names pairs with
        // position i of values, which is the form addRequestProperties expects.
        String[] names = new String[properties.length];
        String[] values = new String[propertyValues.length];
        for (int i = 0; i < properties.length; i++)
            names[i] = properties[i].property;
        // a null entry stands for the Range header value
        for (int i = 0; i < propertyValues.length; i++)
            values[i] = (propertyValues[i] != null)
                    ? propertyValues[i].propertyValue
                    : getRangePropertyValue(startBytes, endBytes);
        return get(url, names, values);
    }

    public byte[] get(String url, String[] properties, String[] values) throws Exception {
        return readRequest(RequestMethod.GET, properties, values, url);
    }

    public byte[] post(String url, String requestBody) throws Exception {
        return writeRequest(RequestMethod.POST, new String[]{
                        RequestProperty.CONTENT_TYPE.property,
                        RequestProperty.ACCEPT.property
                }, new String[]{
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue
                }, url,
                requestBody);
    }

    /**
     * The boundary must be the one the body was built with, such as MultipartRequest.boundary.
     * Caching is turned off for this upload, unlike the string-body methods.
     */
    public byte[] postMultipart(String url, byte[] requestBody, String boundary) throws Exception {
        return writeRequest(RequestMethod.POST, new String[]{
                        RequestProperty.CONTENT_TYPE.property,
                        RequestProperty.ACCEPT.property
                }, new String[]{
                        RequestPropertyValue.MULTIPART_FORM_DATA.propertyValue + "; boundary=" + boundary,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue
                }, url,
                requestBody, false);
    }

    /**
     * Uses the same JSON headers as post, and the body is encoded as UTF-8.
     */
    public byte[] put(String url, String requestBody) throws IOException {
        return writeRequest(RequestMethod.PUT, new String[]{
                        RequestProperty.CONTENT_TYPE.property,
                        RequestProperty.ACCEPT.property
                }, new String[]{
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                }, url,
                requestBody);
    }

    // Sent as POST carrying the PATCH method in the override header
    public byte[] patch(String url, String requestBody) throws IOException {
        return writeRequest(RequestMethod.POST, new String[]{
                        RequestProperty.HTTP_METHOD_OVERRIDE.property,
                        RequestProperty.CONTENT_TYPE.property,
                        RequestProperty.ACCEPT.property
                }, new String[]{
                        RequestMethod.PATCH.method,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                }, url,
                requestBody);
    }

    public byte[] delete(String url, String requestBody) throws IOException {
        return writeRequest(RequestMethod.DELETE, new String[]{
                        RequestProperty.CONTENT_TYPE.property,
                        RequestProperty.ACCEPT.property
                }, new String[]{
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                }, url,
                requestBody);
    }

    private byte[] readRequest(RequestMethod requestMethod, String[] properties, String[] propertyValues, String url) throws IOException {
        // An error status makes getInputStream throw an IOException instead of returning a body.
        // The finally block disconnects on success and on failure alike.
        HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
        try {
            conn.setRequestMethod(requestMethod.method);
            addRequestProperties(conn, properties, propertyValues);
            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
            return IOUtils.readStream(inputStream);
        } finally {
            conn.disconnect();
        }
    }

    private byte[] writeRequest(RequestMethod requestMethod, String[] properties, String[] propertyValues, String url, String requestBody) throws IOException {
        // String bodies are encoded as UTF-8 and sent with caching enabled.
        return writeRequest(requestMethod, properties, propertyValues, url, requestBody.getBytes("UTF-8"), true);
    }

    private byte[] writeRequest(RequestMethod requestMethod, String[] properties, String[] propertyValues, String url, byte[] requestBody, boolean useCaches) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
        try {
            conn.setRequestMethod(requestMethod.method);
            conn.setUseCaches(useCaches);
            conn.setDoOutput(true);
            // Headers and the output flag are set before getOutputStream, because opening the
            // output stream connects, and headers can no longer be changed after that.
            addRequestProperties(conn, properties, propertyValues);
            // The response is read only after the whole body has been written.
            IOUtils.writeStream(conn.getOutputStream(), requestBody);
            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
            return IOUtils.readStream(inputStream);
        } finally {
            conn.disconnect();
        }
    }

    private void addRequestProperties(HttpURLConnection conn, String[] properties, String[] propertyValues) {
        if (properties == null || propertyValues == null) return;
        // If either array is null or empty, or the lengths differ, no header is added at all.
        // Within a valid pair, an entry with an empty name or value is skipped on its own.
        if (properties.length <= 0 || properties.length != propertyValues.length) return;
        for (int i = 0, iMax = properties.length; i < iMax; i++) {
            String name = properties[i];
            String value = propertyValues[i];
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) continue;
            // addRequestProperty appends rather than replaces, so a name given twice sends that
            // header twice.
            conn.addRequestProperty(properties[i], propertyValues[i]);
        }
    }

    private String getRangePropertyValue(long startBytes, long endBytes) {
        // A range needs a non-negative start and an end past it. (0, 1023) gives "bytes=0-1023",
        // while (5, 5) or (-1, 10) give "" and so no header.
        return (startBytes >= 0 && endBytes > startBytes)
                ? "bytes=" + startBytes + "-" + endBytes
                : "";
    }

    public enum RequestMethod {
        GET("GET"),
        POST("POST"),
        /**
         * Sends the same verb as POST; only the constant differs.
         */
        POST_FORM_DATA("POST"),
        PUT("PUT"),
        PATCH("PATCH"),
        DELETE("DELETE");

        private String method;

        RequestMethod(String method) {
            this.method = method;
        }
    }

    public enum RequestProperty {
        CONTENT_TYPE("Content-Type"),
        RANGE("Range"),
        ACCEPT("Accept"),
        /**
         * Carries the intended verb when the request itself goes out as POST, as patch does.
         */
        HTTP_METHOD_OVERRIDE("X-HTTP-Method-Override");

        private String property;

        RequestProperty(String property) {
            this.property = property;
        }
    }

    public enum RequestPropertyValue {
        APPLICATION_JSON("application/json"),
        MULTIPART_FORM_DATA("multipart/form-data");

        private String propertyValue;

        RequestPropertyValue(String propertyValue) {
            this.propertyValue = propertyValue;
        }
    }
}
