/*
 * Implements ViewBinding over a ConstraintLayout field. getRoot returns getRootView's result,
 * widened to View for the interface.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutHomeIndicatorBinding implements ViewBinding {
  private ConstraintLayout rootView;

  public LayoutHomeIndicatorBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }
}
