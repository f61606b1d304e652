package com.torvetec.module.framework.base.view;

/**
 * View contract for presenters: toasts plus the empty and error states.
 */
public interface BaseView extends ToastView {
}
