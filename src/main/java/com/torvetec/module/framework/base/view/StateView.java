package com.torvetec.module.framework.base.view;

/**
 * Desc:错误状态订阅接口
 */
public interface StateView {
    /**
     * 空状态
     */
    void showEmptyView();

    /**
     * 错误状态
     */
    void showErrorView(int errorCode, String errorMsg);
}
