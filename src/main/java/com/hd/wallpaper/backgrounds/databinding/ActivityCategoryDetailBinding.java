/*
 * Implements ViewBinding with only a CoordinatorLayout root field, which getRoot returns; it
 * declares no views and no inflate or bind methods.
 */
package com.hd.wallpaper.backgrounds.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityCategoryDetailBinding implements ViewBinding {
  @NonNull
  private CoordinatorLayout rootView;

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
