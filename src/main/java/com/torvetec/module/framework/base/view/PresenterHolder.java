package com.torvetec.module.framework.base.view;

import android.os.Bundle;

import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout2;

/**
 * Set-up hooks that ViewInitializer calls on a screen. Screens override the ones they need.
 */
public interface PresenterHolder<P extends BasePresenter2> {

    int getLayoutId();

    void setMultiStateLayout(MultiStateLayout2 multiStateLayout);

    default P createPresenter() {
        return null;
    }

    default void initBundle(Bundle savedInstanceState) {
    }

    default void initView() {
    }

    default void initViews() {
    }

    default void initListener() {
    }

    default void initListeners() {
    }
}
