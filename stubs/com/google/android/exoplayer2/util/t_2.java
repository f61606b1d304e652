// Stand-in for ExoPlayer's ParsableByteArray (obfuscated name): reset, setPosition and readInt.
package com.google.android.exoplayer2.util;

public final class t_2 {
    private byte[] data = new byte[0];
    private int position;

    /**
     * limit is ignored here, though ParsableByteArray's reset keeps it as the readable limit.
     */
    public void a(byte[] data, int limit) {
        this.data = data;
        this.position = 0;
    }

    public void d(int position) {
        this.position = position;
    }

    public int r() {
        int value = (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16
                | (data[position + 2] & 0xFF) << 8 | (data[position + 3] & 0xFF);
        position += 4;
        return value;
    }
}
