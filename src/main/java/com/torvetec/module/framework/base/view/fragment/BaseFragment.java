/*
 * Base fragment that inflates its layout once, lets ViewInitializer wire it, and creates and
 * starts a presenter after the view exists. The presenter comes from initPresenter on the first
 * onViewCreated that finds none and is destroyed in onDestroy. Multi-state calls forward to a
 * MultiStateLayout2 given through setMultiStateLayout, logging instead when none was set.
 */
package com.torvetec.module.framework.base.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.ViewInitializer;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout2;
import com.torvetec.module.framework.util.log.Logger;

public abstract class BaseFragment<P extends BasePresenter2> extends Fragment
    implements FragmentView<P> {
  protected P presenter;
  protected View rootView;
  private MultiStateLayout2 multiStateLayout;
  protected Context context;

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    // A view inflated earlier is reused when the view is recreated; with getLayoutId() of 0 or
    // less nothing is inflated, so null is passed to ViewInitializer and returned.
    if (rootView == null) {
      if (getLayoutId() > 0) {
        rootView = inflater.inflate(getLayoutId(), container, false);
      }
    }
    ViewInitializer.initFragment(this, rootView, savedInstanceState);
    return rootView;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Guarded so a recreated view does not replace or restart a presenter that already exists.
    if (presenter == null) {
      presenter = initPresenter();
      if (presenter != null) {
        presenter.start();
      }
    }
  }

  @Override public void setMultiStateLayout(MultiStateLayout2 multiStateLayout) {
    this.multiStateLayout = multiStateLayout;
  }

  /**
   * Like the other show* methods here, this needs setMultiStateLayout first and otherwise only
   * logs.
   */
  public void showContent() {
    if (multiStateLayout == null) {
      Logger.log("BaseView", "mMultiStateLayout = null.");
      return;
    }
    multiStateLayout.switchState(4);
  }

  @Override public void showEmptyView() {
    if (multiStateLayout == null) {
      Logger.log("BaseView", "mMultiStateLayout = null.");
      return;
    }
    multiStateLayout.switchState(2);
  }

  @Override public void showErrorView(int errorCode, String msg) {
    Logger.log("BaseView", "errorCode = " + errorCode + "; reason = " + msg);
    if (multiStateLayout == null) {
      Logger.log("BaseView", "mMultiStateLayout is null.");
      return;
    }
    multiStateLayout.switchState(3);
  }

  public void showLoading() {
    if (multiStateLayout == null) {
      Logger.log("BaseView", "mMultiStateLayout = null.");
      return;
    }
    multiStateLayout.switchState(1);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // After this the presenter field is null, so any later onViewCreated on this instance would
    // create a fresh one.
    if (null != presenter) {
      presenter.destroy();
      presenter = null;
    }
  }
}
