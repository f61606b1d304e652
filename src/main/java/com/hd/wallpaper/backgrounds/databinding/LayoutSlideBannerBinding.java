/*
 * Implements ViewBinding over a SlideBannerLinearLayout field. getRoot forwards to getRootView,
 * returning the same object widened from the custom layout type to View.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.home.widget.SlideBannerLinearLayout;

public final class LayoutSlideBannerBinding implements ViewBinding {
  private SlideBannerLinearLayout rootView;

  public LayoutSlideBannerBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public SlideBannerLinearLayout getRootView() {
    return rootView;
  }
}
