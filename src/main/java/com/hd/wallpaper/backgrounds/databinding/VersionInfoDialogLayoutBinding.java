/*
 * Implements ViewBinding over a VersionInfoDialogView field. getRoot returns the same object as
 * getRootView, which keeps the concrete dialog view type for callers needing its methods.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.version.dialog.VersionInfoDialogView;

public final class VersionInfoDialogLayoutBinding implements ViewBinding {
  private VersionInfoDialogView rootView;

  public VersionInfoDialogLayoutBinding() {
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public VersionInfoDialogView getRootView() {
    return rootView;
  }
}
