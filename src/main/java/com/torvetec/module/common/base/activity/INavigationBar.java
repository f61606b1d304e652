/*
 * Contract between an activity and its navigation bar: the implementer reports which
 * NavigationBarStyle it wants and receives the NavigationBarHelper built for it.
 */
package com.torvetec.module.common.base.activity;

import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;

public interface INavigationBar {
    enum NavigationBarStyle {
        /**
         * 不显示
         */
        NONE,
        /**
         * 默认的,显示
         */
        NORMAL,
        /**
         * 标题栏叠加到页面上
         */
        NORMAL_OVERLAY,
        /**
         * 搜索标题栏
         */
        @Deprecated
        SEARCH;
    }

    NavigationBarStyle getNavigationBarStyle();

    void setNavigationBarHelper(NavigationBarHelper helper);
}
