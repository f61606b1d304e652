/*
 * Holds three int parameters fixed by the constructor; it has no getters or setters.
 */
package com.torvetec.module.photoedit.filter.processor.bean;

/**
 * 卡通化参数
 */
public class CartoonBean {
    private final int cartoon_type;
    private final int gender;
    private final int ethnicity;

    public CartoonBean(int cartoonType, int gender, int ethnicity) {
        this.cartoon_type = cartoonType;
        this.gender = gender;
        this.ethnicity = ethnicity;
    }
}
