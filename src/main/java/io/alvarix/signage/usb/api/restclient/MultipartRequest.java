/*
 * Builds a multipart/form-data request body in memory. Text and file parts are appended in call
 * order, each opened by a "--" plus boundary line and its own headers, and finish() adds the
 * closing delimiter and returns the bytes. The public boundary must be passed to the request's
 * Content-Type so the server can split the parts, and finish() belongs after the last part.
 */
package io.alvarix.signage.usb.api.restclient;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

public class MultipartRequest {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private String charset;
    public final String boundary;
    private ByteArrayOutputStream outputStream;

    public MultipartRequest() {
        this("UTF-8");
    }

    public MultipartRequest(String charset) {
        this.charset = charset;
        // The boundary is "apiclient-" plus the current time in milliseconds, so at 1000 ms it is
        // apiclient-1000, and it stays fixed for this body.
        this.boundary = "apiclient-" + System.currentTimeMillis();
        this.outputStream = new ByteArrayOutputStream();
    }

    public void addHeaderField(String name, String value) {
        write(name + ": " + value + LINE_END);
    }

    public void addText(String name, String value) throws IOException {
        // A part with an empty name or an empty value is left out without notice.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) return;
        write(TWO_HYPHENS + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write("Content-Type: text/plain; charset=" + charset + LINE_END);
        write(LINE_END);
        write(value + LINE_END);
        flush();
    }

    private void write(String data) {
        byte[] ary = data.getBytes();
        this.outputStream.write(ary, 0, ary.length);
    }

    private void flush() throws IOException {
        this.outputStream.flush();
    }

    public void addFile(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        write(TWO_HYPHENS + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_END);
        write("Content-Type: " + URLConnection.guessContentTypeFromName(fileName) + LINE_END);
        write("Content-Transfer-Encoding: binary" + LINE_END);
        write(LINE_END);
        flush();

        // File bytes are copied raw in 4096-byte chunks, and the CRLF written after them ends the
        // part before the next boundary.
        try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer= new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, bytesRead);
        }

        flush();
        write(LINE_END);
        flush();
    }

    public byte[] finish() throws IOException {
        write(LINE_END);
        // The closing delimiter is the boundary with two trailing hyphens added, e.g.
        // "--apiclient-1000--".
        write(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        outputStream.close();
        return outputStream.toByteArray();
    }
}
