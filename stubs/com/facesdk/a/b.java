// Stand-in for the maker's on-device face SDK: one detected face. The stand-in has no landmark
// model, so it carries no key points.
package com.facesdk.a;

public class b {

    /** Landmark coordinates as x,y pairs; none in the stand-in. */
    public float[] a() {
        return null;
    }
}
