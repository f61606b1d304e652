/*
 * Generic holder base that only passes the item view to RecyclerView.ViewHolder.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
