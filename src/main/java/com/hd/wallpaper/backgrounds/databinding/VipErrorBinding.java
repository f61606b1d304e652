/*
 * Implements ViewBinding over a RelativeLayout field. getRoot forwards to getRootView, widening
 * the same object to View.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class VipErrorBinding implements ViewBinding {
  private RelativeLayout rootView;

  public VipErrorBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public RelativeLayout getRootView() {
    return rootView;
  }
}
