/*
 * Holds the edit screen's state as LiveData: the current image Uri, whether VIP material was used,
 * and VIP status. VIP status is read from IVipService in the constructor and checked again on
 * every ON_RESUME of the activity's lifecycle. onDetach calls relock unless disableUnlock ran
 * first.
 */
package com.torvetec.module.photoedit.main;

import android.net.Uri;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.base.presenter.BasePresenter;

import java.util.Objects;

public class MainViewModel extends BasePresenter<MainActivity> {
    public MutableLiveData<Uri> imageUri;
    public MutableLiveData<Boolean> useVipMaterial;
    public MutableLiveData<Boolean> isVip;

    /**
     * Starts true; only disableUnlock clears it, which makes onDetach skip the relock.
     */
    private boolean unlockPending = true;

    public MainViewModel(MainActivity view) {
        super(view);

        imageUri = new MutableLiveData<>();
        useVipMaterial = new MutableLiveData<>();
        isVip = new MutableLiveData<>();
        IVipService vipService = ServiceRouter.getService(IVipService.class);
        // A missing service counts as VIP, which hides the gold item.
        if (vipService == null || vipService.isVip()) {
            isVip.setValue(true);
        } else {
            isVip.setValue(false);
        }

        view.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void maybeVipStatusChanged() {
                boolean vipAvailable = vipService == null || vipService.isVip();
                // Posts only on a change, so the activity does not reload its preview on every
                // resume.
                if (!Objects.requireNonNull(isVip.getValue()).equals(vipAvailable)) {
                    isVip.setValue(vipAvailable);
                }
            }
        });
    }

    public void disableUnlock() {
        unlockPending = false;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {
        // Relocks with fixed arguments unless MainActivity received an error result with
        // error_bool set.
        if (unlockPending) {
            ServiceRouter
                    .getService(IUnlock.class)
                    .relock(2, 1, 5, 7, 8);
        }
    }
}
