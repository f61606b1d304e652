/*
 * Sets click and long-click listeners on each item view as it binds, then hands the holder to the
 * subclass's onBindHolder. A single listener, which can be replaced at any time, receives every
 * item event.
 */
package com.torvetec.module.framework.base.view.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that forwards item clicks and long clicks, with the adapter position, to one listener.
 */
public abstract class ListenClickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        boolean onItemLongClick(View v, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public abstract void onBindHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not bind time, so a click after items have moved
            // reports the item's current index; NO_POSITION, as during removal, drops the event.
            int pos = holder.getAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, pos);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // Without a listener or a valid position, the long click is not consumed.
            return onItemClickListener != null && pos != RecyclerView.NO_POSITION
                    && onItemClickListener.onItemLongClick(v, pos);
        });
        onBindHolder(holder, position);
    }
}
