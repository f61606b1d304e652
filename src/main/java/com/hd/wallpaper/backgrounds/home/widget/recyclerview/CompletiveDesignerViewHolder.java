package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.R;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;

/**
 * Featured designer row; a tap opens the designer page.
 */
public class CompletiveDesignerViewHolder extends OnlineStreamViewHolder<ModuleDataBean> {

    private final TextView nameView;

    public CompletiveDesignerViewHolder(View itemView) {
        super(itemView);
        nameView = new TextView(itemView.getContext());
        ((ViewGroup) itemView).addView(nameView);
    }

    @Override
    public void bindData(ModuleDataBean data, int position) {
        nameView.setText(data != null ? data.getModuleName() : null);
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    public static class CompletiveDesignerFactory extends ItemViewHolderFactory<CompletiveDesignerViewHolder> {

        @Override
        public CompletiveDesignerViewHolder createViewHolder(Context context, ViewGroup parent) {
            CompletiveDesignerViewHolder viewHolder = new CompletiveDesignerViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_completitive_disigner, parent, false));
            viewHolder.setListener(listener2);
            return viewHolder;
        }
    }
}
