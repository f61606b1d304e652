/*
 * Base adapter holding an untyped data list whose size is the item count. It also sets a whole-row
 * click listener during binding.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List dataList;
    private OnItemClickListener onItemClickListener;

    /**
     * Stored by reference; callers must still notify the adapter after changing it.
     */
    public void setData(List data) {
        dataList = data;
    }

    public List getData() {
        return dataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time, so it follows moves since binding; for an
                // item already removed it is NO_POSITION (-1). Subclasses that override binding
                // must call super to keep this.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
