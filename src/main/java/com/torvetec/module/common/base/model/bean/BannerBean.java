/*
 * Three strings of a module's banner info, held by ModuleDataBean as bannerInfo; private fields
 * with getters only, so the values stay as they were filled.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;

public class BannerBean implements IGsonBean, Serializable {
    private String banner;
    private String backImage;
    private String icon;

    public String getBanner() {
        return banner;
    }

    public String getBackImage() {
        return backImage;
    }

    public String getIcon() {
        return icon;
    }
}
