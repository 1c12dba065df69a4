/*
 * File helpers for receipt images and a developer log. Image paths are kept as a JSON array string
 * in Prefs: addImagePath appends, removeLastImage pops the last entry and deletes its file,
 * putNewImagesPaths replaces the list, removeActiveImages deletes every listed file and clears the
 * entry, and getImagesPaths reads the list back. writeStringAsFile and writeToDevMsgLogger append
 * text to a file in a folder named after the app on external storage.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.daltara.app.MyApplication;
import com.daltara.app.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    public static boolean existFile(String path){
        File f = new File(path);
        return  f.exists();
    }

    /**
     * A null context yields a File with an empty path instead of the cache subfolder; the folder
     * is not created here.
     */
    public static File getImageDirectory(Context c){
        File f;
        if (c != null) {
            String subDirectory = "/Images";
            String directory =  c.getExternalCacheDir() +subDirectory ;
            f = new File(directory);
        } else {
            f = new File("");
        }
        return f;
    }

    /**
     * Names come from the current millisecond, so two calls within the same millisecond produce
     * the same name.
     */
    public static String generateImageName() {
        long curTime = System.currentTimeMillis();
        return String.valueOf(curTime) + ".jpg";
    }

    /**
     * An empty or unparsable stored value makes the JSON parse fail; the error is logged and an
     * empty list is returned.
     */
    public static List<String> getImagesPaths(Context context){
        String imagesPathsObj = Prefs.getStringProperty(context, R.string.key_images_file_paths);
        List<String> imagesFiles = new ArrayList<>();
        try {
            JSONArray imagesPathsArray = new JSONArray(imagesPathsObj);
            for(int i = 0; i < imagesPathsArray.length(); i++){
                String curPath = imagesPathsArray.getString(i);
                imagesFiles.add(curPath);
            }
        } catch (JSONException e) {
            LogHelper.d(TAG, e.getMessage());
            Crashlytics.log(Log.ERROR, TAG, e.getMessage());
        }
        return imagesFiles;
    }

    public static void addImagePath(String imageFileName, Context context) {
        String imagesPathsObj = Prefs.getStringProperty(context, R.string.key_images_file_paths);
        // An empty stored value, as removeActiveImages leaves it, starts a new array.
        if (imagesPathsObj.isEmpty()) {
            imagesPathsObj = "[]"; // empty json array
        }

        try {
            JSONArray imagesPathsArray = new JSONArray(imagesPathsObj);
            imagesPathsArray.put(imageFileName);
            Prefs.setStringProperty(context,R.string.key_images_file_paths, imagesPathsArray.toString());
        } catch (JSONException e) {
            LogHelper.d(TAG, e.getMessage());
            Crashlytics.log(Log.ERROR, TAG, e.getMessage());
        }

    }

    /**
     * Copies every entry but the last into a new array, deletes the last file, then saves the
     * shorter list; with an empty or unparsable list a JSON call throws, the error is logged and
     * nothing is changed.
     */
    public static void removeLastImage(Context context) {
        String imagesNamesStr = Prefs.getStringProperty(context, R.string.key_images_file_paths);
        try {
            JSONArray imagesPathsArray = new JSONArray(imagesNamesStr);
            JSONArray newArray = new JSONArray();
            int length = imagesPathsArray.length();
            for(int i = 0; i < length  - 1; i ++) {
                String name = imagesPathsArray.getString(i);
                newArray.put(name);
            }
            String path = imagesPathsArray.getString(length - 1);
            new File(path).delete();
            Prefs.setStringProperty(context,R.string.key_images_file_paths, newArray.toString());

        } catch (JSONException e) {
            LogHelper.d(TAG, e.getMessage());
            Crashlytics.log(Log.ERROR, TAG, e.getMessage());
        }
    }

    public static void putNewImagesPaths(Context context, JSONArray newImagesFileNames) {
        Prefs.setStringProperty(context,R.string.key_images_file_paths, newImagesFileNames.toString());
    }

    public static void removeActiveImages(Context context) {
        List<String> paths = getImagesPaths(context);
        for(String path : paths) {
            File f = new File(path);
            if(f.exists()) {
                f.delete();
            }
        }
        // Stores an empty string rather than "[]"; addImagePath accepts that, while getImagesPaths
        // logs a parse error and returns an empty list.
        Prefs.setStringProperty(context,R.string.key_images_file_paths,"");
    }

    /**
     * Creates the folder if it is missing and returns null when it can't be created; otherwise
     * returns its path as a string.
     */
    public static String getExtAppDirectory(Context context){
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name);
    }

    public static void writeStringAsFile(String fileContents, String fileName) {
        Context context = MyApplication.getInstance().getApplicationContext();
        // The true flag appends to the file instead of overwriting it. The writer closes even when
        // the write fails.
        try (FileWriter out = new FileWriter(new File(getExtAppDirectory(context), fileName), true)) {
            out.write(fileContents);
        } catch (IOException e) {
            LogHelper.d(TAG, e.toString());
        }
    }

    public static void writeToDevMsgLogger(String fileContent) {
        writeStringAsFile(getTimeStamp() + fileContent, "dev_msg_log.txt");
    }

    /**
     * Each log entry starts on a new line with the text form of java.sql.Timestamp followed by ":
     * ".
     */
    public static String getTimeStamp() {
        Calendar cal = Calendar.getInstance();
        Timestamp ts = new Timestamp(cal.getTime().getTime());

        return "\n" + ts + ": ";
    }
}
