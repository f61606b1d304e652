// Stand-in for the maker's commerce utilities: null-safe case conversion.
package com.cs.bd.commerce.util.io;

import java.util.Locale;

public class StringUtils {

    public static String toUpperCase(String text) {
        return text == null ? null : text.toUpperCase(Locale.US);
    }

    public static String toLowerCase(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }
}
