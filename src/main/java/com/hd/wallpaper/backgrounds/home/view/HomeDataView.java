/*
 * Callbacks for delivering a list of module data and signalling that no more remains; toasts come
 * from ToastView.
 */
package com.hd.wallpaper.backgrounds.home.view;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.base.view.ToastView;

import java.util.List;

public interface HomeDataView extends ToastView {
    void showData(List<ModuleDataBean> list);
    void noMoreData();
}
