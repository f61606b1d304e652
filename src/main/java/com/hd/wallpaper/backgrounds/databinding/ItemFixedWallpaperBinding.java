/*
 * Implements ViewBinding over a ConstraintLayout field. getRoot delegates to getRootView, so both
 * accessors yield the identical object under different static types.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemFixedWallpaperBinding implements ViewBinding {
  private ConstraintLayout rootView;

  public ItemFixedWallpaperBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }
}
