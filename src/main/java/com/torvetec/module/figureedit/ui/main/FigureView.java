/*
 * Contract the presenter uses to drive the mould screen. The show methods receive loaded tabs or
 * items, and the error variants receive cached data or null, plus a message to display.
 */
package com.torvetec.module.figureedit.ui.main;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import com.torvetec.module.figureedit.bean.ModuleInfo;
import com.torvetec.module.figureedit.bean.MouldItem;
import com.torvetec.module.framework.base.view.BaseView;

public interface FigureView extends BaseView {

    void showCatalog(List<ModuleInfo> list);

    void showContent(List<MouldItem> list);

    void showCatalogError(List<ModuleInfo> list, String errorText);

    void showContentError(List<MouldItem> list, String errorText);

    /**
     * The presenter observes its LiveData against the lifecycle returned here.
     */
    LifecycleOwner getLifecycleOwner();

    Activity getActivity();
}
