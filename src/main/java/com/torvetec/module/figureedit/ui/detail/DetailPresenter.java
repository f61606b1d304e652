/*
 * Backs the mould detail screen. It wraps a mould bean into a list item, asks the downloader
 * whether the mould's file is cached, and opens the photo picker and the editor for the activity.
 * The VIP service is looked up once in the constructor and shared by item creation and the VIP
 * check.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItem;
import com.torvetec.module.figureedit.repository.MouldDownloader;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.framework.base.presenter.BasePresenter;

public class DetailPresenter extends BasePresenter<DetailActivity> {

    private final IVipService vipService;

    public DetailPresenter(DetailActivity activity) {
        super(activity);

        // Resolved once here, so createItem and onVipCheck query the same service instance.
        vipService = ServiceRouter.getService(IVipService.class);
    }

    @Override
    public void onAttach() {
        
    }

    @Override
    public void onDetach() {

    }

    public MouldItem createItem(MouldBean mould) {
        // This mutates the passed bean, so for a member the mould shows as free wherever that bean
        // is used later.
        if (vipService.isVip()) {
            mould.vipRequired = false;
        }
        return new MouldItem(mould);
    }

    public boolean isDownloaded(MouldItem item) {
        return MouldDownloader.isDownloaded(item.mould.downloadUrl);
    }

    // 选择模特照片
    public void pickPhoto(int requestCode){
        Postcard postcard = ServiceRouter.build("/photopick", "/photopickAlbum");
        postcard.withString("photopick_title", view.getResources().getString(R.string.pick_title_figure_photo));
        // The picked photo comes back to the activity's result callback under requestCode.
        postcard.navigation(view, requestCode);
    }

    //开启数据编辑
    public void openEdit(MouldBean mould, Uri photoUri, boolean freeTry, int requestCode) {
        EditActivity.startEditorWithMould(view, mould, photoUri, freeTry, requestCode);
    }

    //VIP 验证
    public void onVipCheck() {
        if (!vipService.isVip()) {
            onNonVipClick();
            return;
        }
        view.finishActivity();
    }

    private void onNonVipClick() {
        if (view != null) {
            view.finishActivity();
        }
        AnalyticsReporter.report("");
    }

}
