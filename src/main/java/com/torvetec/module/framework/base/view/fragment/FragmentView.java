/*
 * Fragment view contract over toast display and presenter holding; initPresenter defaults to
 * createPresenter and BaseFragment calls it when it has none.
 */
package com.torvetec.module.framework.base.view.fragment;

import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.PresenterHolder;
import com.torvetec.module.framework.base.view.ToastView;

public interface FragmentView<P extends BasePresenter2> extends ToastView, PresenterHolder<P> {

    default P initPresenter() {
        return createPresenter();
    }
}
