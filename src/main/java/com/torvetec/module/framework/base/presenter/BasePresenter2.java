package com.torvetec.module.framework.base.presenter;

/**
 * Presenter contract that the view bases start after setup and destroy with the view.
 */
public interface BasePresenter2 {
    void start();

    void destroy();
}
