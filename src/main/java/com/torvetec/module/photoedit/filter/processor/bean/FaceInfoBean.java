/*
 * Holds a face box and its gender, age and ethnicity values as read-only ints. Nothing here
 * assigns them, so a plain new instance reports 0 for each.
 */
package com.torvetec.module.photoedit.filter.processor.bean;

/**
 * 人脸识别结果
 */
public class FaceInfoBean {
    private int top;
    private int left;
    private int width;
    private int height;
    private int gender;
    private int age;
    private int ethnicity;

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getEthnicity() {
        return ethnicity;
    }
}
