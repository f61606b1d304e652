/*
 * Implements ViewBinding with a MultiStateLayout as its only field, which getRoot returns; it
 * declares no child views and no factory methods.
 */
package com.hd.wallpaper.backgrounds.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;

public final class ActivityMylikeBinding implements ViewBinding {
  @NonNull
  private MultiStateLayout rootView;

  @Override
  @NonNull
  public MultiStateLayout getRoot() {
    return rootView;
  }
}
