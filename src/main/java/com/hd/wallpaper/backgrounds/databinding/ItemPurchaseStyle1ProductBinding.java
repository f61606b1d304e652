/*
 * Binds the item_purchase_style1_product layout to typed fields. inflate builds the view tree, and
 * bind looks up four child views by ID, failing fast if any is absent. The ConstraintLayout root
 * is stored twice, as rootView and as constraintLayout, so both fields hold the same object.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.R;

public final class ItemPurchaseStyle1ProductBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout constraintLayout;

  public final ImageView subscribeSelectedImage;

  public final TextView originalPriceText;

  public final TextView periodDescText;

  public final TextView priceText;

  /**
   * Private, so instances come only from bind, after every child view has been found.
   */
  private ItemPurchaseStyle1ProductBinding(ConstraintLayout rootView,
      ConstraintLayout constraintLayout, ImageView subscribeSelectedImage,
      TextView originalPriceText, TextView periodDescText, TextView priceText) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.subscribeSelectedImage = subscribeSelectedImage;
    this.originalPriceText = originalPriceText;
    this.periodDescText = periodDescText;
    this.priceText = priceText;
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static ItemPurchaseStyle1ProductBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout params. Attaching is
    // done by hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_purchase_style1_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemPurchaseStyle1ProductBinding bind(View rootView) {
    // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
    // ClassCastException rather than with the missing-ID error.
    ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
    int id;
    // id records the lookup in progress, and breaking out leaves it on the first missing view. For
    // example, a layout lacking textView_original_price exits with that ID, and the later views
    // are never checked.
    missingId: {
      id = R.id.imageView_subscribe_selected;
      ImageView subscribeSelectedImage = rootView.findViewById(R.id.imageView_subscribe_selected);
      if (subscribeSelectedImage == null) {
        break missingId;
      }

      id = R.id.textView_original_price;
      TextView originalPriceText = rootView.findViewById(R.id.textView_original_price);
      if (originalPriceText == null) {
        break missingId;
      }

      id = R.id.textView_period_desc;
      TextView periodDescText = rootView.findViewById(R.id.textView_period_desc);
      if (periodDescText == null) {
        break missingId;
      }

      id = R.id.textView_price;
      TextView priceText = rootView.findViewById(R.id.textView_price);
      if (priceText == null) {
        break missingId;
      }

      return new ItemPurchaseStyle1ProductBinding((ConstraintLayout) rootView, constraintLayout,
          subscribeSelectedImage, originalPriceText, periodDescText, priceText);
    }
    // getResourceName turns the int ID into a readable package:type/name string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
