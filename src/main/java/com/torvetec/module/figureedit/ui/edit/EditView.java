package com.torvetec.module.figureedit.ui.edit;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.lifecycle.LifecycleOwner;

import com.torvetec.module.framework.base.view.ToastView;

/**
 * View used by SplitPresenter. getLifecycleOwner supplies the lifecycle owner for its LiveData
 * observers.
 */
public interface EditView extends ToastView {

    Activity getActivity();

    LifecycleOwner getLifecycleOwner();

    void showBitmap(Bitmap bitmap);
}
