/*
 * Holds the save screen's state as LiveData: the image Uri, plus two watermark flags that
 * SaveActivity observes. The constructor sets both flags to false, so the preview starts without a
 * watermark, the remove-watermark view is hidden, and the non-null checks on watermarkEnabled
 * pass.
 */
package com.torvetec.module.figureedit.ui.other;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.base.view.activity.BaseActivity;

public class SaveViewModel extends BasePresenter<BaseActivity> {

    public MutableLiveData<Uri> imageUri = new MutableLiveData<>();
    public MutableLiveData<Boolean> removeWatermarkVisible = new MutableLiveData<>();
    public MutableLiveData<Boolean> watermarkEnabled = new MutableLiveData<>();

    public SaveViewModel(BaseActivity view) {
        super(view);
        setWatermarkStates(false);
    }


    private void setWatermarkStates(boolean enable) {
        removeWatermarkVisible.setValue(enable);
        watermarkEnabled.setValue(enable);
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {

    }

}
