/*
 * Implements ViewBinding by returning the stored FrameLayout field from getRoot; the class
 * declares no child views and no factories.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentHomeVideoBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
