/*
 * Implements ViewBinding by returning the stored ConstraintLayout field from getRoot; the class
 * has no child view fields and no inflate or bind methods.
 */
package com.hd.wallpaper.backgrounds.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityWallpaperGuideBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
