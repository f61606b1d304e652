package com.torvetec.module.framework.base.presenter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;

import com.torvetec.module.framework.base.BaseApplication;

/**
 * Presenter holding its view. start() runs the set-up hooks and destroy() the tear-down hooks;
 * subclasses override the ones they need.
 */
public abstract class BasePresenter<V> implements BasePresenter2 {
    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    public Context getContext() {
        if (view instanceof Context) {
            return (Context) view;
        }
        if (view instanceof Fragment && ((Fragment) view).getContext() != null) {
            return ((Fragment) view).getContext();
        }
        return BaseApplication.getApplication();
    }

    /**
     * A presenter that observes its page's lifecycle hears onCreate and onResume from it, so start() leaves
     * those two to the lifecycle.
     */
    @Override
    public void start() {
        boolean observesLifecycle = this instanceof LifecycleObserver;
        onAttach();
        if (!observesLifecycle) {
            onCreate();
        }
        onViewAttached();
        onCreateView();
        initialize();
        observeData();
        loadInitialData();
        onStart();
        if (!observesLifecycle) {
            onResume();
        }
    }

    @Override
    public void destroy() {
        stop();
        onStop();
        onDestroyView();
        onViewReleased();
        release();
        onDetach();
        onDestroy();
    }

    public void onAttach() {
    }

    public void onCreate() {
    }

    public void onViewAttached() {
    }

    public void onCreateView() {
    }

    public void initialize() {
    }

    public void observeData() {
    }

    public void loadInitialData() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void stop() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onViewReleased() {
    }

    public void release() {
    }

    public void onDetach() {
    }

    public void onDestroy() {
    }
}
