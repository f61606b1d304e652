// Stand-in for the camera view library's picture callback (Google's CameraView sample, not published).
package com.google.android.cameraview;

public interface h_2 {
    void a(i_2 picture);
}
