/*
 * Base for rows made of a title and an inner RecyclerView, horizontal by default. The constructor
 * finds both views, sets a horizontal layout manager and installs the adapter returned by the
 * subclass's createAdapter. bindData hides the title, fills the adapter from the module's contents
 * or child modules, and routes inner item clicks to the row listener with the row position and the
 * inner position.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.base.BaseRecyclerViewAdapter;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.base.view.widget.recyclerview.FixBugLinearLayoutManager;

public abstract class TitleRecyclerViewHolder<InnerAdapter extends BaseRecyclerViewAdapter> extends OnlineStreamViewHolder<ModuleDataBean>   {
    protected TextView titleView;
    protected RecyclerView recyclerView;

    protected InnerAdapter adapter;

    /**
     * createAdapter runs here, inside the subclass's super call, so subclass field initializers
     * and constructor bodies have not run yet. A change duration of 0 makes item change animations
     * end at once, and the cache keeps up to 6 off-screen item views without rebinding them.
     */
    public TitleRecyclerViewHolder(View itemView) {
        super(itemView);

        if (itemView != null) {
            titleView = itemView.findViewById(R.id.tv_title);
            recyclerView = itemView.findViewById(R.id.rv_wallpaper);

            FixBugLinearLayoutManager layoutManager = new FixBugLinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);

            adapter = createAdapter();

            recyclerView.setAdapter(adapter);

            recyclerView.getItemAnimator().setChangeDuration(0);

            recyclerView.setItemViewCacheSize(6);
        }
    }

    protected abstract InnerAdapter createAdapter();

    /**
     * Replaces the horizontal manager set in the constructor; the waterfall factory uses this to
     * switch to a two-column grid.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public void bindData(ModuleDataBean data, int position) {
        if (data != null) {
            // The title is hidden on every bind, whatever the data holds.
            titleView.setVisibility(View.GONE);

            if (adapter != null) {
                // Layout 7 feeds the ContentBean list from getContents(); every other layout feeds
                // getChildmodules().
                if (data.getModuleLayout() == 7) {
                    adapter.setData(data.getContents());
                } else {
                    adapter.setData(data.getChildmodules());
                }

                // The click listener is replaced on each bind and captures this bind's row
                // position, so clicks report the row's current position.
                adapter.setOnItemClickListener((itemView, pos) -> {
                    dispatchItemClick(position, itemView, pos);
                });
            }
        }
    }

    /**
     * The clicked view is not used. Nothing happens when no listener has been set.
     */
    private void dispatchItemClick(int itemPosition, View view, int pos) {
        if (listener != null) {
            listener.onItemClick(itemPosition, pos);
        }
    }

}
