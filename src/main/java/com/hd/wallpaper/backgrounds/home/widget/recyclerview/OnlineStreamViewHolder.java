/*
 * Base for the stream's row holders: it stores the click listener that subclasses call from their
 * own click handlers, and each subclass fills in bindData for its item type.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.view.View;

import com.hd.wallpaper.backgrounds.home.widget.recyclerview.base.BaseViewHolder;

public abstract class OnlineStreamViewHolder<T> extends BaseViewHolder<T> {

    protected ItemClickListener listener;

    public OnlineStreamViewHolder(View itemView) {
        super(itemView);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener{
        void onItemClick(int position);
        void onItemClick(int position, int subPosition);
    }

    public abstract void bindData(T item, int position);
}
