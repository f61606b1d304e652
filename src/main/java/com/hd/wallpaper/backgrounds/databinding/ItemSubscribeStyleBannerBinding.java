/*
 * Binds the item_subscribe_style_banner layout. inflate creates the view tree, and bind finds the
 * banner image and title by ID, then wraps them together with the LinearLayout root.
 */
package com.hd.wallpaper.backgrounds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.hd.wallpaper.backgrounds.R;

public final class ItemSubscribeStyleBannerBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView bannerImage;

  public final TextView bannerTitle;

  private ItemSubscribeStyleBannerBinding(LinearLayout rootView, ImageView bannerImage,
      TextView bannerTitle) {
    this.rootView = rootView;
    this.bannerImage = bannerImage;
    this.bannerTitle = bannerTitle;
  }

  @Override
  public View getRoot() {
    return getRootView();
  }

  public LinearLayout getRootView() {
    return rootView;
  }

  public static ItemSubscribeStyleBannerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent is passed only for layout params. Attaching is done by hand, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_subscribe_style_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemSubscribeStyleBannerBinding bind(View rootView) {
    int id;
    // Lookups run image first, then title. id holds the ID being tried, so if both views are
    // absent the error names banner_image only.
    missingId: {
      id = R.id.banner_image;
      ImageView bannerImage = rootView.findViewById(R.id.banner_image);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.banner_title;
      TextView bannerTitle = rootView.findViewById(R.id.banner_title);
      if (bannerTitle == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a wrong root type surfaces as
      // ClassCastException, not as the missing-ID error.
      return new ItemSubscribeStyleBannerBinding((LinearLayout) rootView, bannerImage, bannerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
