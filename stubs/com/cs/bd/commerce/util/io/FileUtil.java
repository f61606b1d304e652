// Stand-in for the maker's commerce utilities: file helpers over java.io.
package com.cs.bd.commerce.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    /**
     * Creates the file and its folders; an existing file is kept when keepExisting is set and
     * emptied otherwise. Null on failure.
     */
    public static File createNewFile(String path, boolean keepExisting) {
        File file = new File(path);
        try {
            if (file.exists()) {
                if (keepExisting) {
                    return file;
                }
                file.delete();
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String readFileToString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
