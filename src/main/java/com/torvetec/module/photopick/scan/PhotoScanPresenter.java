/*
 * Presenter for the scan screen, bound to its ScanPageHost; it adds nothing to CommonPresenter.
 */
package com.torvetec.module.photopick.scan;

import com.torvetec.module.common.base.presenter.CommonPresenter;

class PhotoScanPresenter extends CommonPresenter<ScanPageHost> {

    public PhotoScanPresenter(ScanPageHost host) {
        super(host);
    }
}
