package com.hd.wallpaper.backgrounds.home.model;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.base.model.Model;

import io.reactivex.Observable;

/**
 * 首页推荐Module的Model
 */

public interface HomeModel extends Model {

    /**
     * 获取自动弹窗次数
     */
    int getAutoJumpCount();

    /**
     * 拉取首页推荐Module数据
     */
    Observable<ModuleDataBean> loadModules();
}
