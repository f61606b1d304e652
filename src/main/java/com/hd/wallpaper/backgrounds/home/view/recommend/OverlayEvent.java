/*
 * Event holder carrying one public, mutable page index.
 */
package com.hd.wallpaper.backgrounds.home.view.recommend;

public class OverlayEvent {
    public int pageIndex;

    public OverlayEvent(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
