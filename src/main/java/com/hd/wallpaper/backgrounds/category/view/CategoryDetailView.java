/*
 * Lets the presenter drive the category detail screen: toggle the refresh spinner, replace the
 * list with content and tag banners, report paging state, and stop further loads.
 */
package com.hd.wallpaper.backgrounds.category.view;

import com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean.TagResourceResult;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.TagBean;
import com.torvetec.module.framework.base.view.ToastView;

import java.util.List;

public interface CategoryDetailView extends ToastView {
    void setRefreshing(boolean refreshing);

    void showContent(List<ContentInfoBean> items, List<TagBean> tagBanners);

    void showPage(TagResourceResult result);

    void showNoMore();
}
