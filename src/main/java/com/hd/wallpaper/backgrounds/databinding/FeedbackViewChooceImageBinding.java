/*
 * Implements ViewBinding whose getRoot returns the stored rootView field, typed as the app's
 * FeedbackChooceView; no child views or factory methods are declared.
 */
package com.hd.wallpaper.backgrounds.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.feedback.FeedbackChooceView;

public final class FeedbackViewChooceImageBinding implements ViewBinding {
  private FeedbackChooceView rootView;

  @Override
  @NonNull
  public FeedbackChooceView getRoot() {
    return rootView;
  }
}
