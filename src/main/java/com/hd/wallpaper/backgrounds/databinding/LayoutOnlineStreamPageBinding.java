/*
 * Implements ViewBinding over a MultiStateLayout field. getRoot returns the same object as
 * getRootView, which keeps the concrete widget type for callers needing its own methods.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;

public final class LayoutOnlineStreamPageBinding implements ViewBinding {
  private MultiStateLayout rootView;

  public LayoutOnlineStreamPageBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public MultiStateLayout getRootView() {
    return rootView;
  }
}
