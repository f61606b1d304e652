// Stand-in for the maker's on-device face SDK. Faces are looked for with android.media.FaceDetector;
// where it finds none (its native detector does not run under Robolectric), the picture itself
// decides in a plain way: a picture of one flat colour has no face, any other has one face in the
// middle, with its key points.
package com.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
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
        return a(bitmap).length;
    }

    public static b[] a(Bitmap bitmap) {
        FaceDetector.Face[] found = detect(bitmap);
        if (found.length > 0) {
            b[] faces = new b[found.length];
            for (int i = 0; i < faces.length; i++) {
                PointF mid = new PointF();
                found[i].getMidPoint(mid);
                faces[i] = new b(mid.x, mid.y, found[i].eyesDistance() * 2);
            }
            return faces;
        }
        if (isFlat(bitmap)) {
            return new b[0];
        }
        return new b[]{new b(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f)};
    }

    private static boolean isFlat(Bitmap bitmap) {
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }

    private static FaceDetector.Face[] detect(Bitmap bitmap) {
        try {
            // FaceDetector needs an even width and RGB_565 pixels.
            int width = bitmap.getWidth() & ~1;
            Bitmap rgb = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight(), false).copy(Bitmap.Config.RGB_565, false);
            FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
            int count = new FaceDetector(rgb.getWidth(), rgb.getHeight(), MAX_FACES).findFaces(rgb, found);
            FaceDetector.Face[] faces = new FaceDetector.Face[count];
            System.arraycopy(found, 0, faces, 0, count);
            return faces;
        } catch (Throwable e) {
            return new FaceDetector.Face[0];
        }
    }
}
