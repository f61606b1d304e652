/*
 * Holds a CardView root plus ten required children: two images, three linear layouts and five text
 * views. bind, the only factory, checks the children by id in the order the fields are declared.
 * It stops at the first absent one and throws a NullPointerException naming it; otherwise it
 * passes all eleven views to the private constructor. The fields are final and assigned only
 * there, so a returned binding never changes which views it points at, although the views
 * themselves stay mutable.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.R;

public final class DialogPurchaseRetainStyle1Binding implements ViewBinding {
  /**
   * Root of the dialog hierarchy, exposed through getRoot as a CardView rather than a plain View.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final LinearLayout retryLayout;

  @NonNull
  public final LinearLayout subscribeLayout;

  @NonNull
  public final LinearLayout timerLayout;

  @NonNull
  public final TextView priceDescText;

  @NonNull
  public final TextView secondSingleText;

  @NonNull
  public final TextView secondTensText;

  @NonNull
  public final TextView subscribeText;

  @NonNull
  public final TextView titleText;

  private DialogPurchaseRetainStyle1Binding(@NonNull CardView rootView,
      @NonNull ImageView backgroundImage, @NonNull ImageView closeImage,
      @NonNull LinearLayout retryLayout, @NonNull LinearLayout subscribeLayout,
      @NonNull LinearLayout timerLayout, @NonNull TextView priceDescText,
      @NonNull TextView secondSingleText, @NonNull TextView secondTensText,
      @NonNull TextView subscribeText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.closeImage = closeImage;
    this.retryLayout = retryLayout;
    this.subscribeLayout = subscribeLayout;
    this.timerLayout = timerLayout;
    this.priceDescText = priceDescText;
    this.secondSingleText = secondSingleText;
    this.secondTensText = secondTensText;
    this.subscribeText = subscribeText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView is an already inflated CardView whose descendants carry all ten ids;
   * this method neither inflates nor attaches anything.
   */
  @NonNull
  public static DialogPurchaseRetainStyle1Binding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by resource name.
    int id;
    // Breaking out of this block skips the constructor call, so control falls through to the throw
    // with id holding the failed lookup.
    missingId: {
      id = R.id.iv_bg;
      ImageView backgroundImage = (ImageView) rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView closeImage = (ImageView) rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.ll_retry;
      LinearLayout retryLayout = (LinearLayout) rootView.findViewById(id);
      if (retryLayout == null) {
        break missingId;
      }

      id = R.id.ll_subscribe;
      LinearLayout subscribeLayout = (LinearLayout) rootView.findViewById(id);
      if (subscribeLayout == null) {
        break missingId;
      }

      id = R.id.ll_timer;
      LinearLayout timerLayout = (LinearLayout) rootView.findViewById(id);
      if (timerLayout == null) {
        break missingId;
      }

      id = R.id.tv_price_desc;
      TextView priceDescText = (TextView) rootView.findViewById(id);
      if (priceDescText == null) {
        break missingId;
      }

      id = R.id.tv_retain_second_single;
      TextView secondSingleText = (TextView) rootView.findViewById(id);
      if (secondSingleText == null) {
        break missingId;
      }

      id = R.id.tv_retain_second_tens;
      TextView secondTensText = (TextView) rootView.findViewById(id);
      if (secondTensText == null) {
        break missingId;
      }

      id = R.id.tv_subscribe;
      TextView subscribeText = (TextView) rootView.findViewById(id);
      if (subscribeText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if rootView is not a CardView, and that check
      // happens only after all ten lookups.
      return new DialogPurchaseRetainStyle1Binding((CardView) rootView, backgroundImage, closeImage,
          retryLayout, subscribeLayout, timerLayout, priceDescText, secondSingleText,
          secondTensText, subscribeText, titleText);
    }
    // If ll_timer is absent, for instance, the lookups for the four earlier ids have passed and
    // the message names the id/ll_timer entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
