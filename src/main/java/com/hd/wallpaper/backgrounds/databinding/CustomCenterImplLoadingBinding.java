/*
 * Implements ViewBinding by returning its private LinearLayout field from getRoot; no child views
 * or inflate and bind methods are declared.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CustomCenterImplLoadingBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
