/*
 * likeCount, downCount and resourceCount of a module, content entry or designer; getters only, so
 * unlike ContentConfigInfo's likeCount these keep their filled values.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;

public class CountBean implements IGsonBean, Serializable {
    private int likeCount;
    private int downCount;
    private int resourceCount;

    public int getLikeCount() {
        return likeCount;
    }

    public int getDownCount() {
        return downCount;
    }

    public int getResourceCount() {
        return resourceCount;
    }
}
