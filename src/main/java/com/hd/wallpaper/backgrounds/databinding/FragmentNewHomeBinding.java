/*
 * Implements ViewBinding with only getRoot, which returns the stored CoordinatorLayout field; the
 * class declares no child views and no inflate or bind methods.
 */
package com.hd.wallpaper.backgrounds.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentNewHomeBinding implements ViewBinding {
  private CoordinatorLayout rootView;

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
