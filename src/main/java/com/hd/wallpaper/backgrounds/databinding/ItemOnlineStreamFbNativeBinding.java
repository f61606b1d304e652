/*
 * Implements ViewBinding over a LinearLayout field. getRoot delegates to getRootView, so both hand
 * back one object with different static types.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemOnlineStreamFbNativeBinding implements ViewBinding {
  private LinearLayout rootView;

  public ItemOnlineStreamFbNativeBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public LinearLayout getRootView() {
    return rootView;
  }
}
