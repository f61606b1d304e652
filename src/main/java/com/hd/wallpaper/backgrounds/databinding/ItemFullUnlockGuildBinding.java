/*
 * Implements ViewBinding over a ConstraintLayout field. getRoot forwards to getRootView, returning
 * the same object widened from ConstraintLayout to View.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemFullUnlockGuildBinding implements ViewBinding {
  private ConstraintLayout rootView;

  public ItemFullUnlockGuildBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }
}
