/*
 * Presenter for the crop page, bound to its PhotoCropActivity host; both view lifecycle callbacks
 * do nothing.
 */
package com.torvetec.module.photopick.crop;

import com.torvetec.module.common.base.presenter.CommonPresenter;

class PhotoCropPresenter extends CommonPresenter<PhotoCropActivity> {

    public PhotoCropPresenter(PhotoCropActivity host) {
        super(host);
    }

    @Override
    public void onCreateView() {

    }

    @Override
    public void onDestroyView() {

    }
}
