/*
 * Implements ViewBinding over a LinearLayout field. getRoot delegates to getRootView, so both
 * return the same object with different static types.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class SettingIncludeTitleBinding implements ViewBinding {
  private LinearLayout rootView;

  public SettingIncludeTitleBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public LinearLayout getRootView() {
    return rootView;
  }
}
