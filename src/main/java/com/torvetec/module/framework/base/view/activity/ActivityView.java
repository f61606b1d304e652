/*
 * Combines toast display and presenter holding into the contract activity views implement, adding
 * an initData hook.
 */
package com.torvetec.module.framework.base.view.activity;

import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.PresenterHolder;
import com.torvetec.module.framework.base.view.ToastView;

public interface ActivityView<P extends BasePresenter2>
    extends ToastView, PresenterHolder<P> {

  void initData();
}
