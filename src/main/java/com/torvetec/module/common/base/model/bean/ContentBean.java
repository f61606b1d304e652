package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

/**
 * One entry of a module: a resource, or a banner with its link.
 */
public class ContentBean implements IGsonBean {
    private int type;
    private String banner;
    private String bannerHref;
    private ContentInfoBean contentInfo;
    private CopyWritingBean copywriting;
    private CountBean count;
    /** An ad placed among the contents on the client; the server never sends it. */
    private transient Object adDataBean;

    public int getType() {
        return type;
    }

    public String getBanner() {
        return banner;
    }

    public String getBannerHref() {
        return bannerHref;
    }

    public ContentInfoBean getContentInfo() {
        return contentInfo;
    }

    public CopyWritingBean getCopywriting() {
        return copywriting;
    }

    public CountBean getCount() {
        return count;
    }

    public Object getAdDataBean() {
        return adDataBean;
    }

    public void setAdDataBean(Object adDataBean) {
        this.adDataBean = adDataBean;
    }
}
