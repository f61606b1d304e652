/*
 * Turns a module into an auto-rolling banner row. The item view itself is the AutoRollBannerView;
 * bindData gives it the module name and a copy of the contents, then starts it. A banner click is
 * reported with both the row position and the index inside the banner.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.wallpaper.backgrounds.home.widget.AutoRollBannerView;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;

import java.util.ArrayList;
import java.util.List;

public class RollBannerViewHolder extends OnlineStreamViewHolder<ModuleDataBean>{

    public AutoRollBannerView banner;

    public RollBannerViewHolder(View itemView) {
        super(itemView);
        if (itemView instanceof AutoRollBannerView){
            banner = (AutoRollBannerView) itemView;
        }
    }

    @Override
    public void bindData(ModuleDataBean item, int position) {
        if (banner != null) {
            // The banner gets a new list holding the same ContentBean objects, in the same order.
            List<ContentBean> datas = new ArrayList<>();
            for (ContentBean contentsBean : item.getContents()) {
                datas.add(contentsBean);
            }
            banner.setTitle(item.getModuleName());
            banner.setBanners(datas);
            banner.start();
        }

        banner.setListener(subPosition -> onBannerClick(position,subPosition));
    }

    /**
     * Uses the two-argument listener method, unlike the grid holders.
     */
    private void onBannerClick(int position,int subPosition) {
        if (listener != null) {
            listener.onItemClick(position,subPosition);
        }
    }

    public static class BannerFactory extends ItemViewHolderFactory{

        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup container) {
            return createHolder(context, container);
        }

        public RollBannerViewHolder createHolder(Context context, ViewGroup container) {
            // The banner view is built in code, with no layout inflation, so the constructor's
            // instanceof check always passes for holders from this factory.
            RollBannerViewHolder viewHolder = new RollBannerViewHolder(new AutoRollBannerView(context));
            viewHolder.setListener(this.listener2);
            return viewHolder;
        }
    }
}
