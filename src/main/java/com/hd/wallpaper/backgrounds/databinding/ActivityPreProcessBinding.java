/*
 * Binds the activity_pre_process layout to typed final fields: five views under a ConstraintLayout
 * root. Both inflate overloads end in bind. bind looks up each required view by id, then either
 * builds the binding or throws with the first missing id.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.hd.wallpaper.backgrounds.R;

public final class ActivityPreProcessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final LinearLayout tryLayout;

  @NonNull
  public final LottieAnimationView tryAnimation;

  @NonNull
  public final TextView purchaseText;

  @NonNull
  public final FrameLayout videoContainer;

  /**
   * Private, so an instance only comes from bind, after all five views were found non-null.
   */
  private ActivityPreProcessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeImage, @NonNull LinearLayout tryLayout,
      @NonNull LottieAnimationView tryAnimation, @NonNull TextView purchaseText,
      @NonNull FrameLayout videoContainer) {
    this.rootView = rootView;
    this.closeImage = closeImage;
    this.tryLayout = tryLayout;
    this.tryAnimation = tryAnimation;
    this.purchaseText = purchaseText;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreProcessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params without attaching; a true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_pre_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreProcessBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break leaves id on the first view found
    // missing, in this order.
    missingId: {
      id = com.cxhd.wallpaper.R.id.imageView_close;
      ImageView closeImage = rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.linearLayout_try;
      LinearLayout tryLayout = rootView.findViewById(id);
      if (tryLayout == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView_try;
      LottieAnimationView tryAnimation = rootView.findViewById(id);
      if (tryAnimation == null) {
        break missingId;
      }

      id = R.id.textView_purchase;
      TextView purchaseText = rootView.findViewById(id);
      if (purchaseText == null) {
        break missingId;
      }

      id = R.id.video_container;
      FrameLayout videoContainer = rootView.findViewById(id);
      if (videoContainer == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityPreProcessBinding((ConstraintLayout) rootView, closeImage, tryLayout,
          tryAnimation, purchaseText, videoContainer);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
