/*
 * Static helpers that clear old cache files and name new ones by time.
 */
package com.torvetec.module.photopick.util;

import java.io.File;
import java.util.Random;

/**
 * Cache files of the pick screens.
 */
public class PhotoPickFileUtils {

    public static void deleteFilesOlderThan(String dirPath, long maxAgeMillis) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // Subdirectories are kept, and a file's age must exceed maxAgeMillis strictly before
            // it is deleted.
            if (file.isFile() && now - file.lastModified() > maxAgeMillis) {
                file.delete();
            }
        }
    }

    public static String createFilePath(String dirPath, String extension) {
        // The extension needs its own dot: millis 1000, random 42 and ".jpg" give
        // "dir/100042.jpg".
        return dirPath + File.separator + System.currentTimeMillis() + new Random().nextInt(10000) + extension;
    }
}
