/*
 * Implements ViewBinding around a single FrameLayout root, returned by getRoot, with no other view
 * fields or factory methods.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityFullUnlockBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
