/*
 * Holds LiveData state for a photo-edit screen: the current image Uri and busy and saving flags.
 * The constructor sets both flags to false through setBusy, which always writes the two together,
 * and the lifecycle hooks do nothing.
 */
package com.torvetec.module.photoedit.main;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.base.view.activity.BaseActivity;

public class PhotoEditMainPresenter extends BasePresenter<BaseActivity> {

    public MutableLiveData<Uri> uri = new MutableLiveData<>();
    public MutableLiveData<Boolean> busy = new MutableLiveData<>();
    public MutableLiveData<Boolean> saving = new MutableLiveData<>();

    public PhotoEditMainPresenter(BaseActivity view) {
        super(view);
        setBusy(false);
    }

    private void setBusy(boolean isBusy) {
        busy.setValue(isBusy);
        saving.setValue(isBusy);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }
}
