/*
 * Implements ViewBinding over a ConstraintLayout field. getRoot returns the same object as
 * getRootView, only typed as a plain View for the interface.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ShortcutGuideBinding implements ViewBinding {
  private ConstraintLayout rootView;

  public ShortcutGuideBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }
}
