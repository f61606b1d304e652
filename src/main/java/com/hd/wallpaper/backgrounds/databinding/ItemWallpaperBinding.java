/*
 * Implements ViewBinding over a FrameLayout field. getRoot delegates to getRootView, so both
 * return the same object with different static types.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemWallpaperBinding implements ViewBinding {
  private FrameLayout rootView;

  public ItemWallpaperBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public FrameLayout getRootView() {
    return rootView;
  }
}
