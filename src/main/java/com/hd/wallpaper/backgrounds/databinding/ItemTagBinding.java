/*
 * Implements ViewBinding over a TextView field. getRoot returns the same object as getRootView,
 * typed as a plain View.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ItemTagBinding implements ViewBinding {
  private TextView rootView;

  public ItemTagBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public TextView getRootView() {
    return rootView;
  }
}
