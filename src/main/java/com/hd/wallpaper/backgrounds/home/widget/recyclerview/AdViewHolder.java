/*
 * Binds an ad row. If the first content's ad data is a View, it is placed in the inflated item
 * root; any other value leaves the row empty. The nested factory inflates the row layout and
 * passes on the factory's listener2.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd.wallpaper.backgrounds.R;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;

/**
 * Feed ad row: shows the ad view that the row's content holds.
 */
public class AdViewHolder extends OnlineStreamViewHolder<ModuleDataBean> {

    public AdViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(ModuleDataBean data, int position) {
        ViewGroup container = (ViewGroup) itemView;
        // Cleared on every bind so a recycled holder never keeps the previous row's ad.
        container.removeAllViews();
        if (data != null && data.getContents() != null && !data.getContents().isEmpty()
                && data.getContents().get(0).getAdDataBean() instanceof View) {
            View adView = (View) data.getContents().get(0).getAdDataBean();
            // A View can have only one parent, and adding one still attached elsewhere throws
            // IllegalStateException, so it is detached first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
    }

    public static class AdFactory extends ItemViewHolderFactory<AdViewHolder> {

        @Override
        public AdViewHolder createViewHolder(Context context, ViewGroup parent) {
            AdViewHolder viewHolder = new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_online_stream_fb_native, parent, false));
            viewHolder.setListener(listener2);
            return viewHolder;
        }
    }
}
