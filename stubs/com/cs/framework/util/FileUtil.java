// Stand-in for the maker's framework utilities: creates a file with its folders.
package com.cs.framework.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Creates the file and its folders; an existing file is replaced when replace is set. Null on
     * failure.
     */
    public static File createFile(String path, boolean replace) {
        File file = new File(path);
        try {
            if (file.exists()) {
                if (!replace) {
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
}
