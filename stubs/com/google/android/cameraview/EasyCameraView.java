// Stand-in for the camera view library (Google's CameraView sample, not published): a preview over
// android.hardware.Camera. When the camera delivers no picture (an emulated device), it delivers a
// plain grey JPEG of the camera's picture size.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;

public class EasyCameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Runnable permissionHandler;
    private h_2 pictureCallback;
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean previewing;

    public EasyCameraView(Context context) {
        this(context, null);
    }

    public EasyCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPermissionHandler(Runnable handler) {
        permissionHandler = handler;
    }

    public void setPictureCallback(h_2 callback) {
        pictureCallback = callback;
    }

    public void reverseFacing() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (previewing) {
            stopPreview();
            startPreview();
        }
    }

    public void startPreview() {
        if (camera == null) {
            try {
                camera = Camera.open(findCamera());
            } catch (RuntimeException e) {
                if (permissionHandler != null) {
                    permissionHandler.run();
                }
                return;
            }
        }
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (Exception ignored) {
        }
        camera.startPreview();
        previewing = true;
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            if (!isPicture(data)) {
                data = plainPicture(cam.getParameters().getPictureSize());
            }
            if (pictureCallback != null) {
                pictureCallback.a(new i_2(data));
            }
            cam.startPreview();
        });
    }

    private static boolean isPicture(byte[] data) {
        if (data == null) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return bounds.outWidth > 0;
    }

    private static byte[] plainPicture(Camera.Size size) {
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public void destroy() {
        stopPreview();
    }

    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
