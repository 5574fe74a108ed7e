/*
 * Builds paths and files inside a per-app hidden folder on external storage, and wraps simple file
 * reading, writing and copying. setAppStorageDir must run before any path getter, because each
 * getter joins the external storage root with APP_TEMP_DIR, and java.io.File throws
 * NullPointerException for a null child. The temp-file and named-file getters call a path getter,
 * create that folder with mkdirs, then create or name a file in it; savePic and the copy methods
 * build on them. I/O failures are printed or swallowed, so callers get null, an empty string or
 * false instead of an exception.
 */
package me.garsavio.model.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import me.garsavio.cyutil.file.FileUtils;

public class FileUtility {

    private static String APP_TEMP_DIR = null;

    public static void setAppStorageDir(String value) {
        // Turns the name into a hidden folder segment: "myapp" becomes "/.myapp/", so
        // getTempLogPath then yields <external root>/.myapp/.log.
        APP_TEMP_DIR = String.format(Locale.getDefault(), "/.%s/", value);
    }

    /**
     * A null suffix makes File.createTempFile use ".tmp", so files from getTempDataFile end in
     * ".tmp".
     */
    private static final String DataPostfix = null;

    private static final String ImagePostfix = ".jpg";

    private static final String AudioPostfix = ".3gp";

    private static final String DataPrefix = "data_";

    private static final String ImagePrefix = "image_";

    private static final String AudioPrefix = "audio_";

    public static File getTempLogPath() {
        File sdDir = Environment.getExternalStorageDirectory();
        File result = new File(new File(sdDir, APP_TEMP_DIR), ".log");
        return result;
    }

    public static File getTempDownloadPath() {

        File sdDir = Environment.getExternalStorageDirectory();
        File result = new File(new File(sdDir.getAbsolutePath(), APP_TEMP_DIR), ".download/");
        return result;
    }

    public static File getTempAudioPath() {

        File sdDir = Environment.getExternalStorageDirectory();
        File result = new File(new File(sdDir.getAbsolutePath(), APP_TEMP_DIR), ".audio/");
        return result;
    }

    public static File getTempImagePath() {

        File sdDir = Environment.getExternalStorageDirectory();
        File result = new File(new File(sdDir.getAbsolutePath(), APP_TEMP_DIR), ".image/");
        return result;
    }

    public static File getTempDataPath() {

        File sdDir = Environment.getExternalStorageDirectory();
        File result = new File(new File(sdDir, APP_TEMP_DIR), ".data");
        return result;
    }

    public static File getTempCachePath() {

        File sdDir = Environment.getExternalStorageDirectory();
        File result = new File(new File(sdDir.getAbsolutePath(), APP_TEMP_DIR), ".requests/");
        return result;
    }

    public static File getPedometerDirectory() {

        File sdDir = Environment.getExternalStorageDirectory();
        File result = new File(new File(sdDir.getAbsolutePath(), APP_TEMP_DIR), ".cypedometer/");
        return result;
    }

    /**
     * Creates the audio folder if needed, then an empty, uniquely named file of the form audio_
     * plus a generated number plus .3gp; createTempFile throws IOException if the folder can't be
     * written.
     */
    public static File getTempAudioFile() throws IOException {

        File sdDir = getTempAudioPath();
        sdDir.mkdirs();
        File audioFile = File.createTempFile(
                AudioPrefix,
                AudioPostfix,
                sdDir);

        return audioFile;

    }

    public static File getTempImageFile() throws IOException {
        File sdDir = getTempImagePath();
        sdDir.mkdirs();
        File imageFile = File.createTempFile(
                ImagePrefix,
                ImagePostfix,
                sdDir);
        return imageFile;
    }

    public static File getTempDataFile() throws IOException {

        File sdDir = getTempDataPath();
        sdDir.mkdirs();

        File audioFile = File.createTempFile(
                DataPrefix,
                DataPostfix,
                sdDir);

        return audioFile;
    }

    /**
     * Creates the image folder but not the file; the returned File may not exist yet, and savePic
     * overwrites a file that already has this name.
     */
    public static File getImageFile(String name) {
        File sdDir = getTempImagePath();
        sdDir.mkdirs();
        File imageFile = new File(sdDir, name);
        return imageFile;
    }

    public static File getAudioFile(String name) {

        File sdDir = getTempAudioPath();
        sdDir.mkdirs();
        File audioFile = new File(sdDir, name);
        return audioFile;

    }

    public static File getDataFile(String name) {

        File sdDir = getTempDataPath();
        sdDir.mkdirs();
        File cacheFile = new File(sdDir, name);
        return cacheFile;
    }

    /**
     * copyDirectory relies on this throwing, so that a failed copy ends its loop and makes it
     * return false.
     */
    public static void copyfile(File srFile, File dtFile) throws IOException {
        FileUtils.copyfile(srFile, dtFile);
    }

    /**
     * Saves into a fresh temp image file; returns null when that file can't be created or the save
     * fails.
     */
    public static String savePic(Bitmap b) {
        String path = null;

        try {
            File file = FileUtility.getTempImageFile();
            path = savePic(b, file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    public static String savePic(Bitmap b, String name) {
        File file = FileUtility.getImageFile(name);
        return savePic(b, file);
    }

    /**
     * Encodes the bitmap as PNG at quality 90 and returns the absolute path only after flush and
     * close succeed. A null bitmap or any I/O error leaves the result null, and the finally block
     * closes the stream on the error paths.
     */
    public static String savePic(Bitmap b, File file) {
        FileOutputStream fos = null;
        String path = null;

        if (b != null) {
            try {
                fos = new FileOutputStream(file);
                if (fos != null) {
                    b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    fos.close();
                    path = file.getAbsolutePath();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return path;
    }

    /**
     * Returns "" for a null or missing file and on any read error, so callers can't tell an empty
     * file from a failure. The buffer is sized by available(), and the bytes are decoded with the
     * platform default charset.
     */
    public static String getStringFromFile(File file) {

        if (file == null || !file.exists()) {
            return "";
        }

        String result = "";

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            int length = inputStream.available();

            byte[] buffer = new byte[length];
            inputStream.read(buffer);

            result = new String(buffer);

        } catch (IOException e) {
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

        }

        return result;

    }

    /**
     * A null or empty value deletes the file instead of writing it, so getStringFromFile reads ""
     * back either way. Otherwise the file is truncated and rewritten with the value's
     * default-charset bytes; write errors are logged, not thrown.
     */
    public static void saveStringToFile(File file, String value) {

        if (file == null) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
            if (file.exists()) {
                file.delete();
            }
            return;
        }

        FileOutputStream outputStream = null;
        try {

            outputStream = new FileOutputStream(file);
            outputStream.write(value.getBytes());

        } catch (IOException e) {
            Log.v("CY_FILE", "saveStringToFile", e);

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /*
    * 复制文件夹 //及文件夹下所有文件
    */

    public static boolean copyDirectory(File dirFrom, File dirTo) {
        // Shallow copy: only the files directly inside dirFrom are copied, and subfolders are
        // skipped.
        return copyDirectory(dirFrom, dirTo, false);
    }

    /**
     * Returns false when the source is missing or not a folder, when it is empty (dirTo is still
     * created), or when any copy throws; files copied before a failure stay in dirTo. A plain file
     * that sits at dirTo is deleted and replaced with a folder.
     */
    public static boolean copyDirectory(File dirFrom, File dirTo, boolean deep) {

        if (!dirFrom.exists() || !dirFrom.isDirectory()) {
            return false;
        }

        if (!dirTo.exists()) {
            dirTo.mkdirs();
        } else {
            if (!dirTo.isDirectory()) {
                dirTo.delete();
                dirTo.mkdirs();
            }
        }

        String[] subFiles = dirFrom.list();

        if (subFiles == null || subFiles.length == 0) {
            return false;
        }

        try {

            for (String name : subFiles) {

                File subFrom = new File(dirFrom, name);
                File subTo = new File(dirTo, name);

                // When deep is set, subfolders are copied recursively, but the nested call's
                // result is not checked, so a failure inside a subfolder still lets the outer call
                // return true.
                if (subFrom.isDirectory()) {
                    if (deep) {
                        copyDirectory(subFrom, subTo, deep);
                    }
                } else {
                    copyfile(subFrom, subTo);
                }

            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }


}
