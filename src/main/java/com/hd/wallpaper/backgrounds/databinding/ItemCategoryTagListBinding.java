/*
 * Implements ViewBinding over a HorizontalNestRecyclerView field. getRoot returns the same object
 * as getRootView, which keeps the concrete widget type for callers.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.wallpaperdetial.view.HorizontalNestRecyclerView;

public final class ItemCategoryTagListBinding implements ViewBinding {
  private HorizontalNestRecyclerView rootView;

  public ItemCategoryTagListBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public HorizontalNestRecyclerView getRootView() {
    return rootView;
  }
}
