/*
 * View side of the recommend page: toasts, one module with its root module id, or a list of
 * modules.
 */
package com.hd.wallpaper.backgrounds.home.view.recommend;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.base.view.ToastView;

import java.util.List;

public interface RecommendView extends ToastView {
    void showModules(ModuleDataBean data, int rootModuleId);

    void showModuleList(List<ModuleDataBean> data);
}
