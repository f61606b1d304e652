// Stand-in for ExoPlayer's Util (obfuscated name): a(T) is castNonNull.
package com.google.android.exoplayer2.util;

public final class ae {
    private ae() {
    }

    public static <T> T a(T value) {
        return value;
    }
}
