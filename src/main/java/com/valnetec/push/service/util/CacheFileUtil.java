package com.valnetec.push.service.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the push cache files (UTF-8 text).
 */
public final class CacheFileUtil {

    /** Writes content to path, creating its directory; false when it cannot. */
    public static boolean writeFile(Context context, String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.error("write " + path + " failed: " + e.getMessage());
            return false;
        }
    }

    /** The content of path, null when there is no such file. */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
