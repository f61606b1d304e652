// Stand-in for the camera view library's captured picture (Google's CameraView sample, not published).
package com.google.android.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class i_2 {
    private final byte[] jpeg;

    public i_2(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    /** Writes the picture to the file in the given format; true when written. */
    public boolean a(Bitmap.CompressFormat format, int quality, File file) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            return false;
        }
    }
}
