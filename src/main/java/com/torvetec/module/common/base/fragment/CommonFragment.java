/*
 * Base fragment that adds a retry hook to the error view and drops empty toast messages.
 * showErrorView lets the superclass show the error layout, then looks up tv_retry inside rootView.
 * Clicks on it go through onRetryClick to onRetry, which subclasses override.
 */
package com.torvetec.module.common.base.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvetec.module.common.R;
import com.torvetec.module.common.util.toast.ToastUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.fragment.BaseFragment;

public abstract class CommonFragment<P extends BasePresenter2> extends BaseFragment<P> {

    private TextView retryView;

    @Override
    public void showErrorView(int errorCode, String errorMessage) {
        super.showErrorView(errorCode, errorMessage);
        // rootView is null before the fragment's view exists, so the lookup is skipped and tried
        // again on the next error. Once found, the listener is attached only once.
        if (rootView != null) {
            if (retryView == null) {
                retryView = rootView.findViewById(R.id.tv_retry);
                if (retryView != null) {
                    retryView.setOnClickListener(this::onRetryClick);
                }
            }
        }
    }

    private void onRetryClick(View v) {
        onRetry();
    }

    /**
     * 显示Toast提示
     *
     * @param message 提示信息
     */
    @Override
    public void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        ToastUtils.show(message, 2000);
    }

    public void onRetry() {
        //just for override
    }
}
