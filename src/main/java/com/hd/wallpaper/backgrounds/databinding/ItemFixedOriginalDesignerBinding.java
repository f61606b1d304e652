/*
 * Implements ViewBinding over a ConstraintLayout field. getRoot returns whatever getRootView
 * returns, widened to View, so callers needing the layout type use getRootView.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemFixedOriginalDesignerBinding implements ViewBinding {
  private ConstraintLayout rootView;

  public ItemFixedOriginalDesignerBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }
}
