/*
 * Holds a ConstraintLayout root and returns it from getRoot to satisfy ViewBinding; it declares no
 * child views and no factory methods.
 */
package com.hd.wallpaper.backgrounds.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityAgreementBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
