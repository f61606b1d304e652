package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.R;
import com.torvetec.module.common.base.model.bean.DesignerBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;

/**
 * Row of buttons, one per child module, named after its first designer if it has one.
 */
public class DesignerHorizontalViewHolder extends OnlineStreamViewHolder<ModuleDataBean> {

    private final LinearLayout row;

    public DesignerHorizontalViewHolder(View itemView) {
        super(itemView);
        row = new LinearLayout(itemView.getContext());
        ((ViewGroup) itemView).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bindData(ModuleDataBean data, int position) {
        row.removeAllViews();
        if (data == null || data.getChildmodules() == null) {
            return;
        }
        for (int i = 0; i < data.getChildmodules().size(); i++) {
            int childPos = i;
            ModuleDataBean child = data.getChildmodules().get(i);
            TextView item = new TextView(itemView.getContext());
            item.setText(child.getDesigners() != null && !child.getDesigners().isEmpty()
                    ? ((DesignerBean) child.getDesigners().get(0)).getName() : child.getModuleName());
            item.setPadding(24, 12, 24, 12);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position, childPos);
                }
            });
            row.addView(item);
        }
    }

    public static class DesignerHorizontalFactory extends ItemViewHolderFactory<DesignerHorizontalViewHolder> {

        @Override
        public DesignerHorizontalViewHolder createViewHolder(Context context, ViewGroup parent) {
            DesignerHorizontalViewHolder viewHolder = new DesignerHorizontalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_designer_horizontal, parent, false));
            viewHolder.setListener(listener2);
            return viewHolder;
        }
    }
}
