/*
 * Binds a CardView root and its six required children, one image, one linear layout and four text
 * views, to final fields. bind is the only factory. It looks up the children by id in declaration
 * order and throws on the first one that is missing, so every returned instance has all fields
 * non-null. The caller must inflate the layout itself and pass in its root.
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

public final class DialogContactUsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout wechatIdLayout;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView contactUsDescText;

  @NonNull
  public final TextView wechatIdText;

  private DialogContactUsBinding(@NonNull CardView rootView, @NonNull ImageView imageView,
      @NonNull LinearLayout wechatIdLayout, @NonNull TextView cancelText,
      @NonNull TextView confirmText, @NonNull TextView contactUsDescText,
      @NonNull TextView wechatIdText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.wechatIdLayout = wechatIdLayout;
    this.cancelText = cancelText;
    this.confirmText = confirmText;
    this.contactUsDescText = contactUsDescText;
    this.wechatIdText = wechatIdText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * rootView must itself be a CardView, because it is cast only after all six lookups succeed, and
   * a mismatch then throws ClassCastException.
   */
  @NonNull
  public static DialogContactUsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by resource name.
    int id;
    // A failed lookup breaks to the throw below with id still naming the missing view; ids after
    // it are not checked.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = (ImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linearLayout_wechat_id;
      LinearLayout wechatIdLayout = (LinearLayout) rootView.findViewById(id);
      if (wechatIdLayout == null) {
        break missingId;
      }

      id = R.id.textView_cancel;
      TextView cancelText = (TextView) rootView.findViewById(id);
      if (cancelText == null) {
        break missingId;
      }

      id = com.cxhd.wallpaper.R.id.textView_confirm;
      TextView confirmText = (TextView) rootView.findViewById(id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.textView_contact_us_desc;
      TextView contactUsDescText = (TextView) rootView.findViewById(id);
      if (contactUsDescText == null) {
        break missingId;
      }

      id = R.id.textView_wechat_id;
      TextView wechatIdText = (TextView) rootView.findViewById(id);
      if (wechatIdText == null) {
        break missingId;
      }

      return new DialogContactUsBinding((CardView) rootView, imageView, wechatIdLayout, cancelText,
          confirmText, contactUsDescText, wechatIdText);
    }
    // For example, a missing cancel text produces a message naming its id/textView_cancel entry,
    // resolved through the view's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
