package com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean;

import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.TagBean;
import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.util.List;

/**
 * One page of a tag search: the wallpapers, the tag banners, the page number and the page count.
 */
public class TagResourceResult implements IGsonBean {
    private int pageid;
    private int pages;
    private List<ContentInfoBean> datas;
    private List<TagBean> tagBanner;

    public int getPageid() {
        return pageid;
    }

    public int getPages() {
        return pages;
    }

    public List<ContentInfoBean> getDatas() {
        return datas;
    }

    public List<TagBean> getTagBanner() {
        return tagBanner;
    }
}
