/*
 * A designer as listed in ModuleDataBean.designers and ContentConfigInfo.designerList: tagId,
 * name, headUrl, banner and sign, a CountBean and its ContentInfoBean resources. Getters only.
 * Serializable because a serialized ContentInfoBean carries it.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;
import java.util.List;

public class DesignerBean implements IGsonBean, Serializable {
    private int tagId;
    private String name;
    private String headUrl;
    private String banner;
    private String sign;
    private CountBean count;
    private List<ContentInfoBean> resourceList;

    public int getTagId() {
        return tagId;
    }

    public String getName() {
        return name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getBanner() {
        return banner;
    }

    public String getSign() {
        return sign;
    }

    public CountBean getCount() {
        return count;
    }

    public List<ContentInfoBean> getResourceList() {
        return resourceList;
    }
}
