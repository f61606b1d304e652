/*
 * Presenter base for views that can show toasts. It only passes the view to BasePresenter and adds
 * no behavior of its own.
 */
package com.torvetec.module.common.base.presenter;

import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.base.view.ToastView;

/**
 * Presenter基类
 */

public abstract class CommonPresenter<V extends ToastView> extends BasePresenter<V> {
    /**
     * Default Constructor
     */
    public CommonPresenter(V view) {
        super(view);
    }
}
