// Stand-in for ExoPlayer's Format: l is the sample MIME type.
package com.google.android.exoplayer2;

public final class Format {
    public String l;
}
