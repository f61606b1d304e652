// Stand-in for the maker's framework utilities: creates a file with its folders.
package com.cs.framework.util;

import java.io.File;

public class FileUtil {

    /**
     * Creates the file and its folders; an existing file is replaced when replace is set. Null on
     * failure.
     */
    public static File createFile(String path, boolean replace) {
        return com.cs.bd.commerce.util.io.FileUtil.createNewFile(path, !replace);
    }
}
