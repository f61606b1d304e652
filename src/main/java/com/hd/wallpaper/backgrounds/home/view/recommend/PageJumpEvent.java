/*
 * Event holder pairing a page number with a module id, both public and mutable.
 */
package com.hd.wallpaper.backgrounds.home.view.recommend;

/**
 * 跳转到推荐页第page页(从1开始)的moduleId模块
 */
public class PageJumpEvent {
    public int page;
    public int moduleId;

    public PageJumpEvent(int page, int moduleId) {
        this.page = page;
        this.moduleId = moduleId;
    }
}
