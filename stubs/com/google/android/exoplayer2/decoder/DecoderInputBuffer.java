// Stand-in for ExoPlayer's DecoderInputBuffer with the obfuscated members CameraMotionRenderer uses.
package com.google.android.exoplayer2.decoder;

import java.nio.ByteBuffer;

public class DecoderInputBuffer {
    public ByteBuffer b;
    public long d;
    /**
     * Nothing sets flags here, so c and am_ always return false.
     */
    private int flags;

    public DecoderInputBuffer(int mode) {
    }

    public void a() {
        flags = 0;
        if (b != null) {
            b.clear();
        }
    }

    public final boolean c() {
        return (flags & 4) != 0;
    }

    public final boolean am_() {
        return (flags & 0x80000000) != 0;
    }

    public final void i() {
        if (b != null) {
            b.flip();
        }
    }
}
