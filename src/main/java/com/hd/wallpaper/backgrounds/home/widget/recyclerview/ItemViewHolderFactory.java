/*
 * Base class for factories that each build one kind of row holder from a context and parent.
 * setListener stores a click listener for subclasses to hand to the holders they build, and
 * returns the factory so calls can be chained.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolderFactory<ViewHolder extends RecyclerView.ViewHolder> {

    protected OnlineStreamViewHolder.ItemClickListener listener2;

    public abstract ViewHolder createViewHolder(Context context, ViewGroup parent);

    public ItemViewHolderFactory setListener(OnlineStreamViewHolder.ItemClickListener listener) {
        this.listener2 = listener;
        return this;
    }
}
