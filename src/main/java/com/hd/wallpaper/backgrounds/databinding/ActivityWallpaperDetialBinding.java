/*
 * Implements ViewBinding with a single accessor: getRoot returns the private ConstraintLayout
 * field rootView, and the class declares no child views or factories.
 */
package com.hd.wallpaper.backgrounds.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityWallpaperDetialBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
