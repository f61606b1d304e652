/*
 * Handles a camera-motion track: only formats with MIME type "application/x-camera-motion" are
 * accepted, and samples are read up to 100 ms past the playback position. Each 16-byte sample
 * becomes three floats, which go to the a_2 listener set by message type 7 together with a time
 * adjusted by the stream offset. Field c holds that offset and field e holds the timestamp of the
 * last sample read. B() tells the listener to reset on a seek and when r() runs.
 */
package com.google.android.exoplayer2.video.a;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.e;
import com.google.android.exoplayer2.util.t_2;

import java.nio.ByteBuffer;

public final class b extends e {
    private long c;
    private long e;
    private a_2 d;
    private final DecoderInputBuffer a = new DecoderInputBuffer(1);
    private final t_2 b = new t_2();

    @Override
    public final boolean z() {
        return true;
    }

    public b() {
        super(6);
    }

    @Override
    public void a(int type, Object value) throws ExoPlaybackException {
        // Message type 7 installs or replaces the listener; every other type is handled by the
        // superclass.
        if (type == 7) {
            this.d = (a_2) value;
        } else {
            super.a(type, value);
        }
    }

    @Override
    protected void a(Format[] formats, long startPositionUs, long offsetUs) {
        this.c = offsetUs;
    }

    @Override
    protected void a(long positionUs, boolean joining) {
        // Long.MIN_VALUE ensures the read loop runs after a seek, whatever timestamp was read
        // before it.
        this.e = Long.MIN_VALUE;
        B();
    }

    @Override
    protected void r() {
        B();
    }

    @Override
    public void a(long positionUs, long elapsedRealtimeUs) {
        // Reads ahead while e is below position + 100000 µs. For example, at position 2,000,000 it
        // keeps reading until a sample time reaches 2,100,000.
        while (!g() && this.e < positionUs + 100000) {
            this.a.a();
            // Any result other than -4, or a.c() being true, ends this call; the next render call
            // resumes reading.
            if (a(t(), this.a, false) != -4 || this.a.c()) {
                return;
            }
            // e is updated before the listener check, so samples are still consumed when no
            // listener is set.
            this.e = this.a.d;
            if (this.d != null && !this.a.am_()) {
                this.a.i();
                float[] values = a(com.google.android.exoplayer2.util.ae.a(this.a.b));
                // A sample that is not exactly 16 bytes is skipped, and the loop goes on to the
                // next one.
                if (values == null) {
                    continue;
                }
                // The listener gets the sample time minus the offset from the last a(Format[],
                // ...) call.
                com.google.android.exoplayer2.util.ae.a(this.d).a(this.e - this.c, values);
            }
        }
    }

    @Override
    public int a(Format format) {
        if ("application/x-camera-motion".equals(format.l)) {
            return ae.b(4);
        }
        return ae.b(0);
    }

    @Override
    public final boolean A() {
        return g();
    }

    @Override
    public final String y() {
        return "CameraMotionRenderer";
    }

    // A sample is 16 bytes: 4 leading bytes are skipped, then three floats are read.
    private float[] a(ByteBuffer byteBuffer) {
        if (byteBuffer.remaining() != 16) {
            return null;
        }
        this.b.a(byteBuffer.array(), byteBuffer.limit());
        this.b.d(byteBuffer.arrayOffset() + 4);
        float[] values = new float[3];
        for (int i = 0; i < 3; i++) {
            // Each int read is turned into a float by reusing its bit pattern.
            values[i] = Float.intBitsToFloat(this.b.r());
        }
        return values;
    }

    private void B() {
        a_2 listener = this.d;
        if (listener != null) {
            listener.a();
        }
    }
}
