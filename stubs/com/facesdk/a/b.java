// Stand-in for the maker's on-device face SDK: one detected face, with 68 key points as x,y pairs
// on the face's outline (point 0 its left side, point 32 its right side, at the face's middle).
package com.facesdk.a;

public class b {
    private final float[] points = new float[136];

    public b(float centerX, float centerY, float size) {
        for (int i = 0; i < 68; i++) {
            double angle = Math.PI - Math.PI * i / 32;
            points[2 * i] = (float) (centerX + size / 2 * Math.cos(angle));
            points[2 * i + 1] = (float) (centerY + size / 2 * Math.sin(angle) * -1);
        }
    }

    /** Landmark coordinates as x,y pairs. */
    public float[] a() {
        return points;
    }
}
