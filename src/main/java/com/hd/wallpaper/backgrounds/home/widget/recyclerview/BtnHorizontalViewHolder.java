/*
 * Reuses DesignerHorizontalViewHolder's binding unchanged. Only its factory differs: it builds
 * this subtype from the same item_designer_horizontal layout and sets the factory's listener2 on
 * it.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd.wallpaper.backgrounds.R;

/**
 * Row of category buttons, one per child module.
 */
public class BtnHorizontalViewHolder extends DesignerHorizontalViewHolder {

    public BtnHorizontalViewHolder(View itemView) {
        super(itemView);
    }

    public static class BtnHorizontalFactory extends ItemViewHolderFactory<BtnHorizontalViewHolder> {

        @Override
        public BtnHorizontalViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Inflating with the parent and false gives the view the parent's layout params
            // without attaching it; RecyclerView attaches it later.
            BtnHorizontalViewHolder viewHolder = new BtnHorizontalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_designer_horizontal, parent, false));
            viewHolder.setListener(listener2);
            return viewHolder;
        }
    }
}
