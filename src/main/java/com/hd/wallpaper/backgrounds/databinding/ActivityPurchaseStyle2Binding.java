/*
 * Binds the activity_purchase_style2 layout to typed final fields: a ConstraintLayout root and
 * twelve views. These include a RecyclerBanner, a confirmation CheckBox, purchase and retry
 * layouts, several texts and a video container. It reuses the id names of the style 1 binding for
 * the views both share, but has no payment views and no price RecyclerView. Both inflate overloads
 * end in bind, which either returns a fully populated binding or throws with the first missing id.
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

public final class ActivityPurchaseStyle2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerBanner banner;

  @NonNull
  public final CheckBox userConfirmCheckBox;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView titleImage;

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
  public final FrameLayout videoContainer;

  /**
   * Private; only bind calls it, once all twelve views were found.
   */
  private ActivityPurchaseStyle2Binding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerBanner banner, @NonNull CheckBox userConfirmCheckBox,
      @NonNull ImageView closeImage, @NonNull ImageView titleImage,
      @NonNull LinearLayout purchaseLayout, @NonNull LinearLayout retryLayout,
      @NonNull TextView memberServiceAgreementText, @NonNull TextView priceDescText,
      @NonNull TextView priceDescSubtitleText, @NonNull TextView purchaseText,
      @NonNull TextView restorePurchaseText, @NonNull FrameLayout videoContainer) {
    this.rootView = rootView;
    this.banner = banner;
    this.userConfirmCheckBox = userConfirmCheckBox;
    this.closeImage = closeImage;
    this.titleImage = titleImage;
    this.purchaseLayout = purchaseLayout;
    this.retryLayout = retryLayout;
    this.memberServiceAgreementText = memberServiceAgreementText;
    this.priceDescText = priceDescText;
    this.priceDescSubtitleText = priceDescSubtitleText;
    this.purchaseText = purchaseText;
    this.restorePurchaseText = restorePurchaseText;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseStyle2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseStyle2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Gives the inflater the parent for layout params but never attaches there; attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_purchase_style2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseStyle2Binding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first missing view in
    // this order, starting with the banner.
    missingId: {
      id = R.id.banner;
      // The generic findViewById result is cast on assignment, so a view of another class throws
      // ClassCastException instead of reaching the null check.
      RecyclerBanner banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.checkBox_user_confirm;
      CheckBox userConfirmCheckBox = rootView.findViewById(id);
      if (userConfirmCheckBox == null) {
        break missingId;
      }

      // Read from the com.cxhd.wallpaper R class, while the other ids come from the imported R.
      id = com.cxhd.wallpaper.R.id.imageView_close;
      ImageView closeImage = rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.imageView_title;
      ImageView titleImage = rootView.findViewById(id);
      if (titleImage == null) {
        break missingId;
      }

      id = R.id.linearLayout_purchase;
      LinearLayout purchaseLayout = rootView.findViewById(id);
      if (purchaseLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout_retry;
      LinearLayout retryLayout = rootView.findViewById(id);
      if (retryLayout == null) {
        break missingId;
      }

      id = R.id.textView_member_service_agreement;
      TextView memberServiceAgreementText = rootView.findViewById(id);
      if (memberServiceAgreementText == null) {
        break missingId;
      }

      id = R.id.textView_price_desc;
      TextView priceDescText = rootView.findViewById(id);
      if (priceDescText == null) {
        break missingId;
      }

      // Only this style binds a price description subtitle; the style 1 binding has no such
      // lookup.
      id = R.id.textView_price_desc_subtitle;
      TextView priceDescSubtitleText = rootView.findViewById(id);
      if (priceDescSubtitleText == null) {
        break missingId;
      }

      id = R.id.textView_purchase;
      TextView purchaseText = rootView.findViewById(id);
      if (purchaseText == null) {
        break missingId;
      }

      id = R.id.textView_restore_purchase;
      TextView restorePurchaseText = rootView.findViewById(id);
      if (restorePurchaseText == null) {
        break missingId;
      }

      // Final check; all eleven earlier views must already exist before this one is tested.
      id = R.id.videoContainer;
      FrameLayout videoContainer = rootView.findViewById(id);
      if (videoContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new ActivityPurchaseStyle2Binding((ConstraintLayout) rootView, banner,
          userConfirmCheckBox, closeImage, titleImage, purchaseLayout, retryLayout,
          memberServiceAgreementText, priceDescText, priceDescSubtitleText, purchaseText,
          restorePurchaseText, videoContainer);
    }
    // getResourceName converts the stored id into package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
