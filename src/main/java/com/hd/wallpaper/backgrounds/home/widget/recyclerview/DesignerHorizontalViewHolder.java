/*
 * Builds its content in code. The constructor adds one horizontal LinearLayout to the inflated
 * root. Each bind empties that row and adds one vertical button per child module, holding a 56dp
 * circular portrait of the child's first designer above a label. Taps report both the row's
 * adapter position and the child index. The factory inflates the row layout and passes on its
 * listener2.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.R;
import com.torvetec.module.common.base.model.bean.DesignerBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.DensityUtils;

/**
 * Row of buttons, one per child module, named after its first designer if it has one, with that
 * designer's portrait above the name.
 */
public class DesignerHorizontalViewHolder extends OnlineStreamViewHolder<ModuleDataBean> {

    private final LinearLayout row;

    public DesignerHorizontalViewHolder(View itemView) {
        super(itemView);
        // The inflated root must be a ViewGroup, or the cast below throws ClassCastException.
        row = new LinearLayout(itemView.getContext());
        ((ViewGroup) itemView).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bindData(ModuleDataBean data, int position) {
        // Emptied first so a recycled holder shows only the current children; with null data or no
        // child list the row stays empty.
        row.removeAllViews();
        if (data == null || data.getChildmodules() == null) {
            return;
        }
        for (int i = 0; i < data.getChildmodules().size(); i++) {
            // A per-iteration copy of i, since the lambda can capture only effectively final
            // locals.
            int childPos = i;
            ModuleDataBean child = data.getChildmodules().get(i);
            DesignerBean designer = child.getDesigners() != null && !child.getDesigners().isEmpty()
                    ? child.getDesigners().get(0) : null;
            LinearLayout item = new LinearLayout(itemView.getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            // These padding values are raw pixels, unlike the dp-converted portrait size.
            item.setPadding(24, 12, 24, 12);
            ImageView head = new ImageView(itemView.getContext());
            item.addView(head, new LinearLayout.LayoutParams(DensityUtils.dp2px(56), DensityUtils.dp2px(56)));
            ImageLoader.with(itemView.getContext()).load(designer != null ? designer.getHeadUrl() : null)
                    .placeholder(R.mipmap.designer_placehold).error(R.mipmap.designer_placehold).circleCrop().into(head);
            TextView name = new TextView(itemView.getContext());
            name.setText(designer != null ? designer.getName() : child.getModuleName());
            item.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(v -> {
                if (listener != null) {
                    // The third button in the row at adapter position 4 reports (4, 2), since
                    // childPos is zero-based.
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
