/*
 * Byte and file helpers around Java streams. The read methods load a private app file or an asset
 * into a byte array and return null after logging any failure. Both writeStream variants close the
 * stream they are given. copyFile copies one file in 1 KB chunks and reports progress after each
 * chunk through CopyFileCallback, formatting sizes with DirectoryUtils.
 */
package io.alvarix.signage.usb.utils;

import android.content.Context;

import io.alvarix.signage.usb.storage.CopyFileCallback;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class IOUtils {

    private IOUtils() {

    }

    /**
     * filePath is a name in the app's private files directory, resolved by openFileInput.
     */
    public static byte[] readFromFile(Context context, String filePath) {
        try {
            FileInputStream ips = context.openFileInput(filePath);
            return IOUtils.readStream(ips);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] readFromAssetFile(Context context, String fileName) {
        try {
            InputStream ips = context.getAssets().open(fileName);
            return IOUtils.readStream(ips);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads 1 KB at a time until read reports no more data, then closes the input. Closing only
     * happens on success.
     */
    public static byte[] readStream(InputStream ips) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = -1;
        while ((len = ips.read(buf)) > 0) {
            baos.write(buf, 0, len);
        }
        ips.close();

        byte[] result = baos.toByteArray();
        baos.flush();
        baos.close();
        return result;
    }

    public static void writeIntoFile(Context context, String fileName, byte[] data) {
        // MODE_PRIVATE replaces any existing content. The try block closes fos again after
        // writeStream has closed it.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            IOUtils.writeStream(fos, data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeStream(OutputStream ops, byte[] data) throws IOException {
        ops.write(data, 0, data.length);
        ops.flush();
        ops.close();
    }

    /**
     * save into file with UTF-8
     */
    public static void writeStream(OutputStream ops, String data) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(ops, "UTF-8"));
        writer.write(data);
        writer.flush();
        writer.close();
        ops.close();
    }

    public static String getString(byte[] data) {
        return IOUtils.getString(data, null);
    }

    /**
     * Null or zero-length data yields defaultStr; otherwise bytes are decoded with the platform
     * default charset.
     */
    public static String getString(byte[] data, String defaultStr) {
        if (data == null || data.length < 1) {
            return defaultStr;
        } else {
            return new String(data, 0, data.length);
        }
    }

    /**
     * A read or write failure reaches the caller; both streams are closed either way.
     */
    public static void copyFile(File sourceFile, File destFile, CopyFileCallback fileCallback) throws IOException {
        try (FileInputStream ips = new FileInputStream(sourceFile);
             FileOutputStream ops = new FileOutputStream(destFile)) {
            String fileName = sourceFile.getName();
            long fileLength = sourceFile.length();
            long totalWritten = 0;

            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = ips.read(buffer)) > 0) {
                ops.write(buffer, 0, length);

                if (fileCallback != null) {
                    totalWritten += length;
                    float percent = ((float) totalWritten * 100) / fileLength;
                    fileCallback.copyingFile(sourceFile, destFile, percent, totalWritten, fileName
                            + " (" + DirectoryUtils.getBitsSizeInFormat(totalWritten) + "/" + DirectoryUtils.getBitsSizeInFormat(fileLength) + ")"
                            + " " + String.format("%.2f", percent) + " %");
                }
            }

            ops.flush();
        }
    }
}
