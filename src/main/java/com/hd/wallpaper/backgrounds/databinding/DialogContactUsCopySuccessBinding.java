/*
 * Binds a LinearLayout root and its single labelText child; bind either returns both non-null or
 * throws NullPointerException naming the missing id.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.R;

public final class DialogContactUsCopySuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView labelText;

  private DialogContactUsCopySuccessBinding(@NonNull LinearLayout rootView,
      @NonNull TextView labelText) {
    this.rootView = rootView;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContactUsCopySuccessBinding bind(@NonNull View rootView) {
    // The id is stored first so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.textView_label;
      TextView labelText = (TextView) rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; otherwise the cast throws ClassCastException after the
      // label lookup has already succeeded.
      return new DialogContactUsCopySuccessBinding((LinearLayout) rootView, labelText);
    }
    // getResourceName turns the int id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
