/*
 * Holds typed references to the twelve child views of the activity_purchase_style_video layout and
 * to its ConstraintLayout root, so callers do not repeat findViewById calls. A caller can pass a
 * LayoutInflater to inflate, which builds the hierarchy and then hands it to bind. A caller can
 * also pass an already inflated root straight to bind. bind looks up each child by id in a fixed
 * order and either returns a fully populated instance or throws, so every public field of a
 * returned binding is non-null. The fields are final and set once in the private constructor,
 * which only bind calls.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.purchase.ui.widget.RecyclerBanner;

public final class ActivityPurchaseStyleVideoBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy, kept private and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerBanner banner;

  @NonNull
  public final CheckBox userConfirmCheckBox;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final LinearLayout purchaseLayout;

  @NonNull
  public final LinearLayout retryLayout;

  @NonNull
  public final TextView memberServiceAgreementText;

  @NonNull
  public final TextView priceDescText;

  @NonNull
  public final TextView priceDescSubtitleText;

  @NonNull
  public final TextView purchaseText;

  @NonNull
  public final TextView restorePurchaseText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout videoContainer;

  private ActivityPurchaseStyleVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerBanner banner, @NonNull CheckBox userConfirmCheckBox,
      @NonNull ImageView closeImage, @NonNull LinearLayout purchaseLayout,
      @NonNull LinearLayout retryLayout, @NonNull TextView memberServiceAgreementText,
      @NonNull TextView priceDescText, @NonNull TextView priceDescSubtitleText,
      @NonNull TextView purchaseText, @NonNull TextView restorePurchaseText,
      @NonNull TextView titleText, @NonNull FrameLayout videoContainer) {
    this.rootView = rootView;
    this.banner = banner;
    this.userConfirmCheckBox = userConfirmCheckBox;
    this.closeImage = closeImage;
    this.purchaseLayout = purchaseLayout;
    this.retryLayout = retryLayout;
    this.memberServiceAgreementText = memberServiceAgreementText;
    this.priceDescText = priceDescText;
    this.priceDescSubtitleText = priceDescSubtitleText;
    this.purchaseText = purchaseText;
    this.restorePurchaseText = restorePurchaseText;
    this.titleText = titleText;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so XML layout params on the root are not applied and the root stays
   * detached until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityPurchaseStyleVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseStyleVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned View is the layout root itself; a non-null parent
    // still supplies the layout params for that root.
    View root = inflater.inflate(R.layout.activity_purchase_style_video, parent, false);
    // Attaching here rather than through inflate keeps root pointing at the layout root. Whenever
    // attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the ConstraintLayout root of this layout. Each child is found with
   * findViewById, which searches rootView and all its descendants.
   */
  @NonNull
  public static ActivityPurchaseStyleVideoBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by resource name.
    int id;
    // A failed lookup breaks out of this block, which skips the return and leaves id set to the
    // view that was not found.
    missingId: {
      id = R.id.banner;
      RecyclerBanner banner = (RecyclerBanner) rootView.findViewById(id);
      // Lookups stop at the first missing view, so only that view is reported even if later ids
      // are also absent.
      if (banner == null) {
        break missingId;
      }

      id = R.id.checkBox_user_confirm;
      CheckBox userConfirmCheckBox = (CheckBox) rootView.findViewById(id);
      if (userConfirmCheckBox == null) {
        break missingId;
      }

      id = com.cxhd.wallpaper.R.id.imageView_close;
      ImageView closeImage = (ImageView) rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.linearLayout_purchase;
      LinearLayout purchaseLayout = (LinearLayout) rootView.findViewById(id);
      if (purchaseLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout_retry;
      LinearLayout retryLayout = (LinearLayout) rootView.findViewById(id);
      if (retryLayout == null) {
        break missingId;
      }

      id = R.id.textView_member_service_agreement;
      TextView memberServiceAgreementText = (TextView) rootView.findViewById(id);
      if (memberServiceAgreementText == null) {
        break missingId;
      }

      id = R.id.textView_price_desc;
      TextView priceDescText = (TextView) rootView.findViewById(id);
      if (priceDescText == null) {
        break missingId;
      }

      id = R.id.textView_price_desc_subtitle;
      TextView priceDescSubtitleText = (TextView) rootView.findViewById(id);
      if (priceDescSubtitleText == null) {
        break missingId;
      }

      id = R.id.textView_purchase;
      TextView purchaseText = (TextView) rootView.findViewById(id);
      if (purchaseText == null) {
        break missingId;
      }

      id = R.id.textView_restore_purchase;
      TextView restorePurchaseText = (TextView) rootView.findViewById(id);
      if (restorePurchaseText == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.videoContainer;
      FrameLayout videoContainer = (FrameLayout) rootView.findViewById(id);
      if (videoContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when every
      // child was found.
      return new ActivityPurchaseStyleVideoBinding((ConstraintLayout) rootView, banner,
          userConfirmCheckBox, closeImage, purchaseLayout, retryLayout, memberServiceAgreementText,
          priceDescText, priceDescSubtitleText, purchaseText, restorePurchaseText, titleText,
          videoContainer);
    }
    // getResourceName gives the package:type/entry form, so a missing banner yields a message
    // ending in id/banner rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
