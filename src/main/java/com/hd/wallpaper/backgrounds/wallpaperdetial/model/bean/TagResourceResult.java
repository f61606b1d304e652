package com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean;

import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.TagBean;
import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.util.List;

/**
 * 标签搜索的一页结果
 */
public class TagResourceResult implements IGsonBean {
    private List<ContentInfoBean> datas;
    private List<TagBean> tagBanner;
    private int pageid;
    private int pages;

    public List<ContentInfoBean> getDatas() {
        return datas;
    }

    public List<TagBean> getTagBanner() {
        return tagBanner;
    }

    public int getPageid() {
        return pageid;
    }

    public int getPages() {
        return pages;
    }
}
