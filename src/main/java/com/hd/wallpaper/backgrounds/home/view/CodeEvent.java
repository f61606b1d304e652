/*
 * Event bus message carrying one int code that subscribers compare against their own ids.
 */
package com.hd.wallpaper.backgrounds.home.view;

public class CodeEvent {
    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
