/*
 * Presenter for CropActivity that adds nothing beyond what CommonPresenter provides.
 */
package com.torvetec.module.photoedit.crop;

import com.torvetec.module.common.base.presenter.CommonPresenter;

class CropPresenter extends CommonPresenter<CropActivity> {

    CropPresenter(CropActivity view) {
        super(view);
    }
}
