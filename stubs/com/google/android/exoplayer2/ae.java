// Stand-in for ExoPlayer's RendererCapabilities (obfuscated name): b(int) packs a format support value.
package com.google.android.exoplayer2;

public interface ae {
    static int b(int formatSupport) {
        return formatSupport;
    }
}
