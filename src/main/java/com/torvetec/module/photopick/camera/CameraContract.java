/*
 * View callback that reports a taken picture's Uri and whether taking it succeeded.
 */
package com.torvetec.module.photopick.camera;

import android.net.Uri;

import com.torvetec.module.framework.base.view.ToastView;

interface CameraContract extends ToastView {

    void onPictureTaken(Uri imageUri, boolean success);
}
