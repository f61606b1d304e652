/*
 * Immutable face box; the constructor takes top before left, then width and height.
 */
package com.torvetec.module.photoedit.filter.processor.bean;

/**
 * 人脸区域
 */
public class FaceRectangle {
    private final int top;
    private final int left;
    private final int width;
    private final int height;

    public FaceRectangle(int top, int left, int width, int height) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }
}
