/*
 * A ViewBinding whose whole layout is one WebView root; getRoot returns that field, and nothing
 * else is declared.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityHelpAndSupportBinding implements ViewBinding {
  @NonNull
  private WebView rootView;

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }
}
