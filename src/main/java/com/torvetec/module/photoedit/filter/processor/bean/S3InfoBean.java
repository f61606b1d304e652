/*
 * Describes an uploaded image by its key, etag, width, height and a tag. Only the key can be read
 * back here; the other fields can only be set.
 */
package com.torvetec.module.photoedit.filter.processor.bean;

/**
 * 上传到OSS的图片信息
 */
public class S3InfoBean {
    private String key;
    private String etag;
    private int image_width;
    private int image_height;
    private int clound_tag;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setImage_width(int image_width) {
        this.image_width = image_width;
    }

    public void setImage_height(int image_height) {
        this.image_height = image_height;
    }

    public void setClound_tag(int clound_tag) {
        this.clound_tag = clound_tag;
    }
}
