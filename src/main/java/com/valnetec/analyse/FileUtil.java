/*
 * File helpers for the analytics cache: choosing a root directory, checking for a file or
 * directory, creating a file with its parents, writing lines and deleting.
 */
package com.valnetec.analyse;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public final class FileUtil {

    // external storage when mounted and writable, else the app's files directory; always ends with '/'
    public static String getRootPath() {
        File external = Environment.getExternalStorageDirectory();
        // Both checks are needed, because a mounted card may still refuse writes; in that case the
        // app's private files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && external.canWrite()) {
            return external.getAbsolutePath() + "/";
        }
        return AppInfo.getContext().getFilesDir().getAbsolutePath() + "/";
    }

    public static boolean exists(String path, boolean isDir) {
        File file = new File(path);
        return isDir ? file.isDirectory() : file.isFile();
    }

    public static boolean createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Returns false when the parent is missing and cannot be made; createNewFile also returns
        // false when the file already exists.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        return file.createNewFile();
    }

    public static void writeList(File file, List<String> list) {
        try {
            FileWriter writer = new FileWriter(file);
            for (String line : list) {
                // Each line gets a trailing newline, and the file is overwritten rather than
                // appended to.
                writer.write(line + "\n");
            }
            writer.close();
        } catch (IOException e) {
            Logger.error("write list failed " + e.getMessage());
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
