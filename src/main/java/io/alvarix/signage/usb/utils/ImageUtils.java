/*
 * Turns text into a QR code bitmap with ZXing. The encoded bit matrix is copied pixel by pixel
 * into an int array, and that array becomes an ARGB bitmap of the requested size.
 */
package io.alvarix.signage.usb.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A black on white QR code of the text, width by height pixels. Null when the text cannot be
     * encoded.
     */
    public static Bitmap getTextToQrCode(String text, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            // Pixels are row-major: pixel (x, y) sits at index y * width + x, so with width 4 the
            // pixel (1, 2) is index 9.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            // Callers get null on any encoding failure and must check for it; the failure is only
            // printed.
            return null;
        }
    }
}
