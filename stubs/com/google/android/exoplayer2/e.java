// Stand-in for the ExoPlayer renderer base (obfuscated name) that CameraMotionRenderer extends; it has no media source.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

public abstract class e {
    private final FormatHolder formatHolder = new FormatHolder();

    public e(int trackType) {
    }

    public abstract boolean z();

    public abstract boolean A();

    public abstract String y();

    public abstract void a(long positionUs, long elapsedRealtimeUs);

    public abstract int a(Format format);

    public void a(int type, Object value) throws ExoPlaybackException {
    }

    protected void a(Format[] formats, long startPositionUs, long offsetUs) {
    }

    protected void a(long positionUs, boolean joining) {
    }

    protected void r() {
    }

    protected final FormatHolder t() {
        return formatHolder;
    }

    protected final boolean g() {
        return true;
    }

    protected final int a(FormatHolder holder, DecoderInputBuffer buffer, boolean formatRequired) {
        // Always returns -3 and leaves the buffer untouched, unlike ExoPlayer's renderer base,
        // which reads from its sample stream.
        return -3;
    }
}
