/*
 * Declares two overloads of a: one given microseconds and a float array.
 */
package com.google.android.exoplayer2.video.a;

public interface a_2 {
    void a(long timeUs, float[] rotation);

    void a();
}
