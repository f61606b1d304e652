/*
 * Implements ViewBinding by returning its stored RelativeLayout field from getRoot; the class
 * declares no child views or factory methods.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FeedbackActivityLayoutBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
