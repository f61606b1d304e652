/*
 * Adds a text-message callback to the empty and error state callbacks.
 */
package com.torvetec.module.framework.base.view;

/**
 * Desc:提示订阅接口
 */
public interface ToastView extends StateView {
    void showToast(String message);
}
