/*
 * Receives copy progress, either per file with percentage and bytes, or as counts.
 */
package io.alvarix.signage.usb.storage;

import java.io.File;

public interface CopyFileCallback {
     void copyingFile(File sourceFile, File destFile, float percentage, long copiedSize, String message);
     void copyingFile(CountDataModel data);
}
