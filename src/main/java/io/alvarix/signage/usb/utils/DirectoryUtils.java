/*
 * Keeps the app's local media folder and fills it from a source tree. getDir and getMediaDir
 * resolve a per-user folder, by default 0/media, under external app storage, falling back to
 * internal storage, and mark it with .nomedia. copyMediaFiles and getFileCount walk a tree with
 * the same filter: skip hidden entries and empty files, keep files that AppUtils accepts by
 * lower-cased name or URI extension. saveDirInfo writes a JSON map from each top-level subfolder
 * name to the names of all files beneath it. The size helpers turn byte counts into KB, MB or GB
 * text for progress messages.
 */
package io.alvarix.signage.usb.utils;

import android.content.Context;
import android.net.Uri;

import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.storage.CopyFileCallback;
import io.alvarix.signage.usb.storage.CountDataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectoryUtils {

    public static final String MEDIA_DIR_NAME = "media";
    /**
     * Binary divisor, and also the cut-off in getSizeInFormat for moving up a unit, whichever
     * divisor is in use.
     */
    private static final float BYTES = 1024;
    /**
     * Decimal divisor used by getBitsSizeInFormat; the unit cut-off there is still 1024, not 1000.
     */
    private static final float BITS = 1000;

    private DirectoryUtils() {

    }

    /**
     * When getExternalFilesDir returns null, the internal files directory itself is returned, not
     * a dirName subfolder inside it.
     */
    public static File getDir(Context context, String dirName) {
        File dir = null;
        File dirRoot = context.getExternalFilesDir(null);
        if (dirRoot != null) {
            dir = new File(dirRoot, dirName);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * get cache target directory
     */
    public static File getMediaDir(Context context, int userId, String mediaDirName) {
        // dirName may hold a slash, so mkdirs in getDir creates both levels; for example userId 0
        // and "media" gives <root>/0/media.
        File cacheDir = getDir(context, String.valueOf(userId) + "/" + mediaDirName);
        // An empty .nomedia file tells Android's media scanner not to index this folder.
        File noMedia = new File(cacheDir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                // Failure is only logged; the folder is returned without the marker.
                e.printStackTrace();
            }
        }

        return cacheDir;
    }

    public static File getMediaDir(Context context) {
        return getMediaDir(context, 0, MEDIA_DIR_NAME);
    }

    /**
     * check file exist or not
     */
    public static boolean existFile(Context context, File file, long fileSize) {
        if (!file.exists()) {
            return false;
        } else {
            long fileCurrentSize = file.length();
            if (fileSize != fileCurrentSize) {
                file.delete();
                return false;
            }

            return true;
        }
    }

    /**
     * Deletes every regular file in the tree, but never a directory: deleteDir and its subfolders
     * remain, empty, so a caller can still copy into deleteDir afterwards.
     */
    public static void deleteDir(File deleteDir) {
        if (deleteDir.isDirectory()) {
            File[] files = deleteDir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file);
                } else {
                    file.delete();
                }
            }
        } else {
            deleteDir.delete();
        }
    }

    /**
     * Flattens the tree: each accepted file at any depth lands directly in dest under its own
     * name, so a later file overwrites an earlier one with the same name from another subfolder.
     */
    public static void copyMediaFiles(File src, File dest, CountDataModel countData, CopyFileCallback fileCallback) {
        if (src == null) {
            return;
        }

        // A hidden plain file passes this test, but listFiles then returns null and the method
        // returns at the next check.
        if (src.isDirectory() || src.isHidden()) {
            File[] listFiles = src.listFiles();
            if (listFiles == null) {
                return;
            }
            for (File itFile : listFiles) {
                if (itFile == null || itFile.isHidden()) {
                    continue;
                }

                if (itFile.isDirectory()) {
                    copyMediaFiles(itFile, dest, countData, fileCallback);
                } else {
                    String fileExt = AppUtils.getFileExt(Uri.fromFile(itFile).toString());
                    String fName = itFile.getName().trim().toLowerCase();
                    // Empty files, and files rejected by both AppUtils checks, are neither copied
                    // nor counted, as in getFileCount.
                    if (itFile.length() <= 0 || (!AppUtils.isValidFiles(fName) &&
                            !AppUtils.isValidAppSupportedExt(fileExt))) {
                        continue;
                    }

                    File targetFile = new File(dest, itFile.getName());
                    try {
                        // Counting before the copy makes the callback report the file in progress
                        // as 1-based, e.g. "1 of 3" for the first; a failed copy is still counted.
                        countData.increment();
                        if (fileCallback != null)
                            fileCallback.copyingFile(countData);
                        // Returns false if the target exists; FileOutputStream in copyFile
                        // truncates it anyway.
                        targetFile.createNewFile();
                        IOUtils.copyFile(itFile, targetFile, fileCallback);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is not left behind as if it were whole.
                        targetFile.delete();
                    }
                }
            }
        }
    }

    public static void printFiles(File src) {
        printFiles(src, true);
    }

    /**
     * With recursive false, subdirectories are printed as plain "file =" lines instead of being
     * entered.
     */
    public static void printFiles(File src, boolean recursive) {
        if (src == null) {
            return;
        }

        System.out.println("=============DIR{" + src.getName() + "}============" + src.getAbsolutePath());
        File[] listFiles = src.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            return;
        }

        for (File itFile : listFiles) {
            if (itFile.isDirectory() && recursive) {
                printFiles(itFile, recursive);
            } else {
                System.out.println("file = " + itFile.getName() + " ==" + itFile.getAbsolutePath());
            }
        }
    }

    public static String getBitsSizeInFormat(long bytes) {
        return getSizeInFormat(bytes, BITS);
    }

    public static String getBytesSizeInFormat(long bytes) {
        return getSizeInFormat(bytes, BYTES);
    }

    /**
     * Example with 1024: 1,572,864 bytes gives kb 1536, which is not under 1024, so mb 1.5 and
     * "1.50 MB". With 1000, 1,020,000 bytes gives kb 1020, which is under 1024, so "1020.00 KB".
     * Anything below one unit still shows in KB, e.g. 512 bytes with 1024 gives "0.50 KB".
     */
    public static String getSizeInFormat(long bytes, float conversion) {
        float kb = bytes / conversion;
        if (kb < BYTES) {
            return String.format("%.2f", kb) + " KB";
        }

        float mb = kb / conversion;
        if (mb < BYTES) {
            return String.format("%.2f", mb) + " MB";
        }

        float gb = mb / conversion;
        return String.format("%.2f", gb) + " GB";
    }

    /**
     * Uses the same checks as copyMediaFiles, so the total it gives matches the files that copy
     * will attempt if the tree does not change in between.
     */
    public static int getFileCount(File src) {
        if (src == null || !src.isDirectory() && !src.isHidden()) {
            return 0;
        }
        int totalFiles = 0;
        File[] listFiles = src.listFiles();
        if (listFiles == null) {
            return totalFiles;
        }
        for (File itFile : listFiles) {
            if (itFile == null || itFile.isHidden()) {
                continue;
            }

            if (itFile.isDirectory()) {
                totalFiles += getFileCount(itFile);
            } else {
                String fileExt = AppUtils.getFileExt(Uri.fromFile(itFile).toString());
                String fName = itFile.getName().trim().toLowerCase();
                if (itFile.length() <= 0 || (!AppUtils.isValidFiles(fName) && !AppUtils.isValidAppSupportedExt(fileExt))) {
                    continue;
                }
                totalFiles++;
            }
        }
        return totalFiles;
    }

    /**
     * Only immediate subdirectories become keys; loose files at the top of src are left out. Names
     * come unfiltered from any depth, e.g. images/a.jpg and images/x/b.png give
     * {"images":["a.jpg","b.png"]}. Any exception is swallowed.
     */
    public static void saveDirInfo(Context context, File src) {
        if (src == null || !src.isDirectory()) {
            return;
        }

        try {
            JSONObject rootJson = new JSONObject();
            File[] files = src.listFiles();
            for (File itFile: files) {
                if (!itFile.isDirectory()) {
                    continue;
                }

                ArrayList<String> localFiles = new ArrayList<>();
                DirectoryUtils.getFiles(itFile, localFiles);

                JSONArray fileArray = new JSONArray();
                for (String itLocal: localFiles) {
                    fileArray.put(itLocal);
                }
                rootJson.put(itFile.getName(), fileArray);
            }

            File saveFile = new File(context.getFilesDir(), AppConstants.DIR_INFO_FILE_NAME);
            if (saveFile.exists()) {
                // The old file is removed so the new JSON replaces it completely; writeStream
                // closes the output stream.
                saveFile.delete();
            }
            saveFile.createNewFile();
            IOUtils.writeStream(new FileOutputStream(saveFile), rootJson.toString());
        } catch (Exception ex) {
        }
    }

    /**
     * Appends bare names depth-first in listFiles order; a non-directory src adds only its own
     * name.
     */
    private static void getFiles(File src, ArrayList<String> files) {
        if (src == null) {
            return;
        }

        if (!src.isDirectory()) {
            files.add(src.getName());
            return;
        }

        File[] sfiles = src.listFiles();
        if (sfiles == null) {
            return;
        }
        for (File itFile: sfiles) {
            if (itFile.isDirectory()) {
                DirectoryUtils.getFiles(itFile, files);
            } else {
                files.add(itFile.getName());
            }
        }
    }
}
