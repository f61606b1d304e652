/*
 * Holds a page index and a module id, read only through getters.
 */
package com.hd.wallpaper.backgrounds.home.view.recommend;

public class ModuleJumpTarget {

    private int pageIndex;
    private int moduleId;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getModuleId() {
        return moduleId;
    }
}
