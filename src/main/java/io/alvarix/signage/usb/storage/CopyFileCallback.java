package io.alvarix.signage.usb.storage;

import java.io.File;

/**
 * Receives copy progress either per file, as a percentage of a full size, or as a running item
 * count.
 */
public interface CopyFileCallback {
     void copyingFile(File sourceFile, File file,float percentage,long fullSize, String justName);
     void copyingFile(CountDataModel data);
}
