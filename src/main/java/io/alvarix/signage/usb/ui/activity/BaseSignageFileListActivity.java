/*
 * Builds the list of playable media files that the signage screens show. loadFromStorage first
 * reads, on a background thread, the bundled config asset, the config copy in the media directory,
 * the screens file and a directory-info JSON. It then scans the media directory on the UI thread
 * and turns each matching file into an image, animation or video model set up from that config.
 * The finished list goes to the subclass through onListUIUpdated. getListUI later narrows that
 * list to the file names recorded for given directory ids in mapDirInfo. config is assigned before
 * the UI-thread step that reads it.
 */
package io.alvarix.signage.usb.ui.activity;

import android.net.Uri;
import android.text.TextUtils;

import io.alvarix.signage.usb.api.json.JSONReader;
import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.model.ConfigParser;
import io.alvarix.signage.usb.model.DBAnimationModel;
import io.alvarix.signage.usb.model.DBFileModel;
import io.alvarix.signage.usb.model.DBImageModel;
import io.alvarix.signage.usb.model.DBVideoModel;
import io.alvarix.signage.usb.model.EmptyModel;
import io.alvarix.signage.usb.model.FileNameType;
import io.alvarix.signage.usb.model.ModeType;
import io.alvarix.signage.usb.model.ScreenModel;
import io.alvarix.signage.usb.utils.AppUtils;
import io.alvarix.signage.usb.utils.DirectoryUtils;
import io.alvarix.signage.usb.utils.IOUtils;
import io.alvarix.signage.usb.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseSignageFileListActivity extends BaseAutoCloseActivity {
    /**
     * Answers false to the parent's screenSupportAutoClose check, so these screens opt out of
     * auto-close.
     */
    @Override
    protected boolean screenSupportAutoClose() {
        return false;
    }

    /**
     * Assigned on the background thread in loadFromStorage and read afterwards on the UI thread;
     * getModeType falls back to ALL while it is null.
     */
    protected ConfigParser.Config config;
    protected ArrayList<ScreenModel> screens;

    /**
     * Rebuilt on each load. It holds DBFileModel entries in case-insensitive name order, or a
     * single EmptyModel when no file matched, so after a load it is never empty.
     */
    protected ArrayList<Object> listUI = new ArrayList<>();
    /**
     * Maps a directory id to the file names listed for it in the dir-info JSON; keys whose array
     * is empty are left out. It is filled before the UI-thread scan is posted, so getListUI can
     * use it once the list is built.
     */
    protected final HashMap<String, ArrayList<String>> mapDirInfo = new HashMap<>();

    @Override
    protected void loadFromStorage() {
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {

                // The bundled asset config is always read. The media-directory copy is read only
                // if it exists and stays null when it is missing or unreadable; both are passed to
                // ConfigParser.parse.
                String configAsset = IOUtils.getString(IOUtils.readFromAssetFile(mContext, AppConstants.CONFIG_FILE_NAME));

                String configMedia = null;

                File fileConfigMedia = new File(DirectoryUtils.getMediaDir(mContext), AppConstants.CONFIG_FILE_NAME);
                if (fileConfigMedia.exists()) {
                    try {
                        configMedia = IOUtils.getString(IOUtils.readStream(new FileInputStream(fileConfigMedia)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                config = ConfigParser.parse(configMedia, configAsset);

                // getFromFile yields an empty string when the screens file is absent, so
                // ScreenModel.parses receives "" rather than null.
                screens = ScreenModel.parses(getFromFile(AppConstants.CONFIG_SCREENS_FILE_NAME));

                initDirInfo();

                // The directory scan and every change to listUI happen on the UI thread, so the
                // list is only modified there.
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listUI.clear();

                        File directory = DirectoryUtils.getMediaDir(mContext);
                        if (directory != null) {
                            File[] filesArray = directory.listFiles();
                            if (filesArray != null) {
                                // Sorts by name ignoring case, which fixes the order of listUI:
                                // for example 'b.jpg' and 'A.png' end up as 'A.png', 'b.jpg'.
                                Arrays.sort(filesArray, new Comparator<File>() {
                                    @Override
                                    public int compare(File f1, File f2) {
                                        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                                    }
                                });

                                // Null entries, subdirectories and hidden files are skipped, so
                                // only plain visible files are classified.
                                for (File file : filesArray) {
                                    if (file != null && !file.isDirectory()) {
                                        if (file.isHidden()) {
                                            continue;
                                        }
                                    } else {
                                        continue;
                                    }

                                    DBFileModel fileModel = null;

                                    Uri uri = Uri.fromFile(file);
                                    String filePath = uri.toString();
                                    // The extension comes from the file: URI string, so a file's
                                    // type is decided by its name alone, not by its content.
                                    String ext = AppUtils.getFileExt(filePath);
                                    switch (getModeType()) {
                                        case IMAGE:
                                            fileModel = addImageFile(ext);
                                            break;
                                        case ANIMATION:
                                            fileModel = addAnimationFile(ext);
                                            break;
                                        case VIDEO:
                                            fileModel = addVideoFile(ext);
                                            break;
                                        // In ALL mode the checks run image, then animation, then
                                        // video, and the first non-null model wins. An extension
                                        // accepted by more than one check is therefore treated as
                                        // the earliest type.
                                        case ALL:
                                            fileModel = addImageFile(ext);
                                            if (fileModel == null)
                                                fileModel = addAnimationFile(ext);
                                            if (fileModel == null)
                                                fileModel = addVideoFile(ext);
                                            break;
                                    }

                                    if (fileModel == null) {
                                        continue;
                                    }

                                    fileModel.name = file.getName();
                                    fileModel.fileUri = uri;

                                    fileModel.applyFileNameType(config.getFileNameType());

                                    listUI.add(fileModel);
                                }
                            }
                        }

                        // Ensures the subclass never receives an empty list: an EmptyModel is
                        // added when nothing matched.
                        if (listUI.isEmpty())
                            listUI.add(new EmptyModel());

                        runTestCases();

                        // Called last, on the UI thread, once listUI is final.
                        onListUIUpdated();
                    }
                });
            }
        });

    }

    /**
     * Subclass hook, invoked once per load on the UI thread after listUI has been rebuilt.
     */
    protected abstract void onListUIUpdated();

    /**
     * Reloads mapDirInfo from the dir-info JSON in the app's private files directory, and swallows
     * any failure such as a missing file or bad JSON. The map is cleared first, so after an error
     * it is either empty or holds only the keys read before the error. A key whose value is not an
     * array makes getJSONArray throw, which stops the loop.
     */
    private void initDirInfo(){
        try {
            mapDirInfo.clear();

            File fileDirInfo = new File(getFilesDir(), AppConstants.DIR_INFO_FILE_NAME);
            JSONObject jsonObject = JSONReader.getJSONObject(IOUtils.getString(IOUtils.readStream(new FileInputStream(fileDirInfo))));
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()){
                String  dirId = it.next();
                JSONArray jsonArrayDirInfo = jsonObject.getJSONArray(dirId);
                if(jsonArrayDirInfo != null && jsonArrayDirInfo.length() > 0) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < jsonArrayDirInfo.length(); i++){
                        arrayList.add(JSONReader.getString(jsonArrayDirInfo, i));
                    }
                    mapDirInfo.put(dirId, arrayList);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads a named file from the media directory as a string. It returns "" when the file does
     * not exist or reading fails, and never returns null.
     */
    private String getFromFile(String fileName) {
        File file = new File(DirectoryUtils.getMediaDir(mContext), fileName);
        String data = "";
        if (file.exists()) {
            try {
                data = IOUtils.getString(IOUtils.readStream(new FileInputStream(file)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Uses the configured mode, or ALL when no config has been parsed yet.
     */
    protected ModeType getModeType() {
        if (config != null)
            return config.getMode();
        return ModeType.ALL;
    }

    private void printFiles(File[] filesArray) {
        for (File file : filesArray) {
            System.out.println("file.getName() = " + file.getName());
        }
    }

    /**
     * Returns null for a non-image extension so the caller can try the next type. Otherwise it
     * returns a model carrying the config's scale type and slide interval.
     */
    private DBFileModel addImageFile(String ext) {
        if (!AppUtils.isValidImageExt(ext))
            return null;

        DBImageModel fileModel = new DBImageModel();

        fileModel.setScaleType(config.getImageScaleType());
        fileModel.setSlideInterval(config.getImageSlideInterval());

        return fileModel;
    }

    /**
     * Returns null unless the extension is an animation one; the model takes the config's GIF
     * repeat count.
     */
    private DBFileModel addAnimationFile(String ext) {
        if (!AppUtils.isValidAnimationExt(ext))
            return null;

        DBAnimationModel fileModel = new DBAnimationModel();
        fileModel.setGifRepeatCount(config.getGifRepeatCount());

        return fileModel;
    }

    /**
     * Returns null unless the extension is a video one; the model takes the config's video repeat
     * count.
     */
    private DBFileModel addVideoFile(String ext) {
        if (!AppUtils.isValidVideoExt(ext))
            return null;

        DBVideoModel fileModel = new DBVideoModel();
        fileModel.setVideoRepeatCount(config.getVideoRepeatCount());
        return fileModel;
    }

    private void testImageDynamic() {
        ArrayList<DBImageModel> images = new ArrayList<>();

        images.add(new DBImageModel("abc.jpg"));
        images.add(new DBImageModel("abc.fit.20.jpg"));
        images.add(new DBImageModel("abc.20.fit.jpg"));
        images.add(new DBImageModel("abc.fit.jpg"));
        images.add(new DBImageModel("abc.20.jpg"));
        images.add(new DBImageModel("abc.fit.20.20.jpg"));
        images.add(new DBImageModel("abc.20.fit.fit.jpg"));
        images.add(new DBImageModel("abc.fit.fit.jpg"));
        images.add(new DBImageModel("abc.20.20.jpg"));
        images.add(new DBImageModel("abc.A20A.A20A.jpg"));

        applyFileNameDynamic(images);
    }

    private void testAnimationDynamic() {
        ArrayList<DBAnimationModel> images = new ArrayList<>();

        images.add(new DBAnimationModel("abc.gif"));
        images.add(new DBAnimationModel("abc.200.10.gif"));
        images.add(new DBAnimationModel("abc.10.200.gif"));
        images.add(new DBAnimationModel("abc.10.99.gif"));

        applyFileNameDynamic(images);
    }

    private void testVideoDynamic() {
        ArrayList<DBVideoModel> images = new ArrayList<>();

        images.add(new DBVideoModel("abc.mp4"));
        images.add(new DBVideoModel("abc.200.10.mp4"));
        images.add(new DBVideoModel("abc.10.200.mp4"));
        images.add(new DBVideoModel("abc.10.99.mp4"));

        applyFileNameDynamic(images);
    }

    /**
     * Applies the DYNAMIC file-name rule to each sample model built by the test* helpers.
     */
    private void applyFileNameDynamic(ArrayList<? extends DBFileModel> images) {
        for (DBFileModel dbfileModel : images){
            dbfileModel.applyFileNameType(FileNameType.DYNAMIC);
        }
    }

    // Intentionally empty; the test* helpers can be called from here when needed.
    private void runTestCases() {
    }

    /**
     * With null or empty dirIds, returns the listUI field itself. Otherwise, for each id in order,
     * it appends every DBFileModel whose name is listed under that id; empty or unknown ids are
     * skipped. A file listed under two ids appears twice. Example: ids [d1, d2], with d1 ->
     * [a.jpg], d2 -> [a.jpg, b.mp4] and listUI [a.jpg, b.mp4, c.gif], gives [a.jpg, a.jpg, b.mp4].
     */
    public ArrayList<Object> getListUI(ArrayList<String> dirIds) {
        if (dirIds == null || dirIds.isEmpty())
            return listUI;

        // This local list shadows the field; this.listUI is the source being filtered.
        ArrayList<Object> listUI = new ArrayList<>();

        for (String dirId : dirIds){
            if (TextUtils.isEmpty(dirId) || !mapDirInfo.containsKey(dirId))
                continue;

            ArrayList<String> list = mapDirInfo.get(dirId);

            for (Object obj : this.listUI){
                if (obj instanceof DBFileModel) {
                    DBFileModel fileModel = (DBFileModel) obj;
                    if (list.contains(fileModel.name))
                        listUI.add(fileModel);
                }
            }
        }
        // When no file matched any id, the full list is returned instead of an empty one.
        if(!listUI.isEmpty())
            return  listUI;
        return this.listUI;
    }
}
