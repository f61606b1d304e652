/*
 * Binds the activity_purchase_style1 layout to typed final fields: a CoordinatorLayout root plus
 * eighteen views. Among them are a RecyclerBanner, a price RecyclerView, a confirmation CheckBox,
 * payment images and texts, and a video container. Callers get an instance through either inflate
 * overload, both of which end in bind, or by calling bind on a root that is already inflated. bind
 * looks up every view by id in a fixed order and builds the binding only when all of them are
 * present. Otherwise it throws a NullPointerException naming the first missing id.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.purchase.ui.widget.RecyclerBanner;

public final class ActivityPurchaseStyle1Binding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Fields are public and final and are set once in the constructor, so callers read the views
   * directly without further findViewById calls.
   */
  @NonNull
  public final RecyclerBanner banner;

  @NonNull
  public final CheckBox userConfirmCheckBox;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView paymentIcon;

  @NonNull
  public final ImageView titleImage;

  @NonNull
  public final LinearLayout methodOfPaymentLayout;

  @NonNull
  public final LinearLayout purchaseLayout;

  @NonNull
  public final LinearLayout retryLayout;

  @NonNull
  public final RecyclerView priceRecycler;

  @NonNull
  public final TextView memberServiceAgreementText;

  @NonNull
  public final TextView paymentText;

  @NonNull
  public final TextView paymentDescText;

  @NonNull
  public final TextView priceDescText;

  @NonNull
  public final TextView purchaseText;

  @NonNull
  public final TextView restorePurchaseText;

  @NonNull
  public final TextView subTitleText;

  @NonNull
  public final TextView userAgreementDescText;

  @NonNull
  public final FrameLayout videoContainer;

  /**
   * Private and reached only from bind, after all eighteen lookups returned non-null; the
   * arguments follow the field order.
   */
  private ActivityPurchaseStyle1Binding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerBanner banner, @NonNull CheckBox userConfirmCheckBox,
      @NonNull ImageView closeImage, @NonNull ImageView paymentIcon, @NonNull ImageView titleImage,
      @NonNull LinearLayout methodOfPaymentLayout, @NonNull LinearLayout purchaseLayout,
      @NonNull LinearLayout retryLayout, @NonNull RecyclerView priceRecycler,
      @NonNull TextView memberServiceAgreementText, @NonNull TextView paymentText,
      @NonNull TextView paymentDescText, @NonNull TextView priceDescText,
      @NonNull TextView purchaseText, @NonNull TextView restorePurchaseText,
      @NonNull TextView subTitleText, @NonNull TextView userAgreementDescText,
      @NonNull FrameLayout videoContainer) {
    this.rootView = rootView;
    this.banner = banner;
    this.userConfirmCheckBox = userConfirmCheckBox;
    this.closeImage = closeImage;
    this.paymentIcon = paymentIcon;
    this.titleImage = titleImage;
    this.methodOfPaymentLayout = methodOfPaymentLayout;
    this.purchaseLayout = purchaseLayout;
    this.retryLayout = retryLayout;
    this.priceRecycler = priceRecycler;
    this.memberServiceAgreementText = memberServiceAgreementText;
    this.paymentText = paymentText;
    this.paymentDescText = paymentDescText;
    this.priceDescText = priceDescText;
    this.purchaseText = purchaseText;
    this.restorePurchaseText = restorePurchaseText;
    this.subTitleText = subTitleText;
    this.userAgreementDescText = userAgreementDescText;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseStyle1Binding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and attachToParent false: the root is inflated on its own and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseStyle1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater for layout params only. Attaching is done explicitly
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_purchase_style1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Goes through bind even right after inflating, so a layout that lacks a required view fails
    // here rather than at a later use.
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseStyle1Binding bind(@NonNull View rootView) {
    int id;
    // Every step writes id before its lookup, so breaking out of this labeled block leaves id on
    // the first view found missing.
    missingId: {
      id = R.id.banner;
      // findViewById is generic, so a view whose class does not match the local's type throws
      // ClassCastException at this assignment instead of reaching the null check.
      RecyclerBanner banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.checkBox_user_confirm;
      CheckBox userConfirmCheckBox = rootView.findViewById(id);
      if (userConfirmCheckBox == null) {
        break missingId;
      }

      // Unlike the other ids, this one is read from the com.cxhd.wallpaper R class.
      id = com.cxhd.wallpaper.R.id.imageView_close;
      ImageView closeImage = rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.imageView_payment_icon;
      ImageView paymentIcon = rootView.findViewById(id);
      if (paymentIcon == null) {
        break missingId;
      }

      id = R.id.imageView_title;
      ImageView titleImage = rootView.findViewById(id);
      if (titleImage == null) {
        break missingId;
      }

      id = R.id.linearLayout_method_of_payment;
      LinearLayout methodOfPaymentLayout = rootView.findViewById(id);
      if (methodOfPaymentLayout == null) {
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

      id = R.id.recyclerView_price;
      RecyclerView priceRecycler = rootView.findViewById(id);
      if (priceRecycler == null) {
        break missingId;
      }

      id = R.id.textView_member_service_agreement;
      TextView memberServiceAgreementText = rootView.findViewById(id);
      if (memberServiceAgreementText == null) {
        break missingId;
      }

      id = R.id.textView_payment;
      TextView paymentText = rootView.findViewById(id);
      if (paymentText == null) {
        break missingId;
      }

      id = R.id.textView_payment_desc;
      TextView paymentDescText = rootView.findViewById(id);
      if (paymentDescText == null) {
        break missingId;
      }

      id = R.id.textView_price_desc;
      TextView priceDescText = rootView.findViewById(id);
      if (priceDescText == null) {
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

      id = R.id.textView_subTitle;
      TextView subTitleText = rootView.findViewById(id);
      if (subTitleText == null) {
        break missingId;
      }

      id = R.id.textView_user_agreement_desc;
      TextView userAgreementDescText = rootView.findViewById(id);
      if (userAgreementDescText == null) {
        break missingId;
      }

      // Last of the eighteen checks; a layout missing only this view still runs all the earlier
      // lookups before it fails.
      id = R.id.videoContainer;
      FrameLayout videoContainer = rootView.findViewById(id);
      if (videoContainer == null) {
        break missingId;
      }

      // Casts the root to CoordinatorLayout; a layout whose root is another type throws
      // ClassCastException here.
      return new ActivityPurchaseStyle1Binding((CoordinatorLayout) rootView, banner,
          userConfirmCheckBox, closeImage, paymentIcon, titleImage, methodOfPaymentLayout,
          purchaseLayout, retryLayout, priceRecycler, memberServiceAgreementText, paymentText,
          paymentDescText, priceDescText, purchaseText, restorePurchaseText, subTitleText,
          userAgreementDescText, videoContainer);
    }
    // Reached only through a break. getResourceName turns the stored id into its package:type/name
    // form for the message, and throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
