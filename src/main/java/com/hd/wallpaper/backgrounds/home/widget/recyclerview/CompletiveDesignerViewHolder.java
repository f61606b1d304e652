/*
 * Binds a module to a fixed layout whose views are looked up once in the constructor. Each bind
 * resets all of them: the title and name text, the circular portrait load, and the works row,
 * which is emptied and refilled with one equal-width image per item in the designer's resource
 * list. A null module, or one without designers, gives empty texts, a null portrait URL and no
 * works. The factory inflates the layout and passes on its listener2.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.R;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.DesignerBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.DensityUtils;

/**
 * Featured designer row: heading, the module's first designer (portrait, name) and their works;
 * a tap opens the designer page.
 */
public class CompletiveDesignerViewHolder extends OnlineStreamViewHolder<ModuleDataBean> {

    private final TextView titleView;
    private final ImageView headImage;
    private final TextView nameView;
    private final LinearLayout worksRow;

    public CompletiveDesignerViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        headImage = itemView.findViewById(R.id.iv_head);
        nameView = itemView.findViewById(R.id.tv_name);
        worksRow = itemView.findViewById(R.id.ll_works);
    }

    @Override
    public void bindData(ModuleDataBean data, int position) {
        titleView.setText(data != null ? data.getModuleName() : null);
        // Only the first designer is used; a null or empty list leaves designer null, and every
        // later step checks for that.
        DesignerBean designer = data != null && data.getDesigners() != null && !data.getDesigners().isEmpty()
                ? data.getDesigners().get(0) : null;
        nameView.setText(designer != null ? designer.getName() : null);
        ImageLoader.with(itemView.getContext()).load(designer != null ? designer.getHeadUrl() : null)
                .placeholder(R.mipmap.designer_placehold).error(R.mipmap.designer_placehold).circleCrop().into(headImage);
        // Without this, rebinding a recycled holder would pile the new works onto the old ones.
        worksRow.removeAllViews();
        if (designer != null && designer.getResourceList() != null) {
            for (ContentInfoBean work : designer.getResourceList()) {
                ImageView workImage = new ImageView(itemView.getContext());
                workImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Width 0 with weight 1 splits the row's free width evenly. Three works in a 330dp
                // row, each with a 10dp end margin, get (330 - 30) / 3 = 100dp each, all 180dp
                // tall.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DensityUtils.dp2px(180), 1);
                params.setMarginEnd(DensityUtils.dp2px(10));
                worksRow.addView(workImage, params);
                ImageLoader.with(itemView.getContext()).load(work.getPreview())
                        .placeholder(R.mipmap.wallpaper_placehold).error(R.mipmap.wallpaper_placehold).into(workImage);
            }
        }
        // The lambda captures the position passed to this bind and reports it to the holder's
        // listener.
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
