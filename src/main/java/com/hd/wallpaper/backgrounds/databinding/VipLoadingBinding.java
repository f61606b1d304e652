/*
 * Implements ViewBinding over a FrameLayout field. getRoot delegates to getRootView, returning one
 * object under two static types.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class VipLoadingBinding implements ViewBinding {
  private FrameLayout rootView;

  public VipLoadingBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public FrameLayout getRootView() {
    return rootView;
  }
}
