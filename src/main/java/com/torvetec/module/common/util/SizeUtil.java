package com.torvetec.module.common.util;

import java.util.Locale;

public class SizeUtil {

    /**
     * e.g. 1572864 gives "1.50".
     */
    public static String bytesToMB(long bytes) {
        return String.format(Locale.US, "%.2f", bytes / (1024.0 * 1024.0));
    }
}
