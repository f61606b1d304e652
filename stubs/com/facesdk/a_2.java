// Stand-in for the maker's on-device face SDK: faces are found with android.media.FaceDetector;
// there is no landmark model.
package com.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;

import com.facesdk.a.b;
import com.facesdk.face.OptimizationRecognize;

public class a_2 {
    private static final int MAX_FACES = 10;
    private static volatile boolean loaded;

    public static void a(Context context, OptimizationRecognize.a_2 listener) {
        loaded = true;
        listener.a(0);
    }

    /** Sets the detection mode; the stand-in has only one. */
    public static void a(int mode) {
    }

    public static boolean a() {
        return loaded;
    }

    public static int b(Bitmap bitmap) {
        return detect(bitmap).length;
    }

    public static b[] a(Bitmap bitmap) {
        b[] faces = new b[detect(bitmap).length];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new b();
        }
        return faces;
    }

    private static FaceDetector.Face[] detect(Bitmap bitmap) {
        // FaceDetector needs an even width and RGB_565 pixels.
        int width = bitmap.getWidth() & ~1;
        Bitmap rgb = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight(), false).copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(rgb.getWidth(), rgb.getHeight(), MAX_FACES).findFaces(rgb, found);
        FaceDetector.Face[] faces = new FaceDetector.Face[count];
        System.arraycopy(found, 0, faces, 0, count);
        return faces;
    }
}
