/*
 * Implements ViewBinding over a RelativeLayout field. getRoot delegates to getRootView, so one
 * object is exposed as View or as RelativeLayout.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class SubsVipHomeFloatEntranceBinding implements ViewBinding {
  private RelativeLayout rootView;

  public SubsVipHomeFloatEntranceBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public RelativeLayout getRootView() {
    return rootView;
  }
}
