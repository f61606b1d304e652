package com.torvetec.module.common.download.util;

import java.io.File;

public class StorageUtil {

    /**
     * Free bytes on the volume that holds path, read from its nearest existing folder.
     */
    public static long getAvailableBytes(String path) {
        File dir = new File(path);
        while (dir != null && !dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        return dir == null ? 0 : dir.getUsableSpace();
    }
}
