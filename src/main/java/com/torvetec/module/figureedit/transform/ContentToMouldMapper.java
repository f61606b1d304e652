package com.torvetec.module.figureedit.transform;

import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.figureedit.bean.MouldBean;

import io.reactivex.functions.Function;

/**
 * A served content to a mould: icon is the list picture, preview the detail picture, dpreview the
 * animated preview of a GIF mould, downurl the mould zip and a charge type other than 0 marks a VIP
 * mould. A missing content gives a mould without download url.
 */
public class ContentToMouldMapper implements Function<ContentBean, MouldBean> {
    @Override
    public MouldBean apply(ContentBean content) {
        MouldBean mould = new MouldBean();
        ContentInfoBean info = content.getContentInfo();
        if (info == null) {
            return mould;
        }
        mould.id = info.getMapid();
        mould.previewUrl = info.getIcon();
        mould.coverUrl = info.getPreview();
        mould.gifUrl = info.getDpreview() != null ? info.getDpreview() : "";
        mould.downloadUrl = info.getDownurl();
        mould.vip = info.getChargetype() != 0;
        mould.vipRequired = mould.vip;
        return mould;
    }
}
