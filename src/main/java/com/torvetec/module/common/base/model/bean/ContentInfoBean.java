/*
 * Fields are package-private with getters. Only chargetype and the nested likeCount have setters,
 * so other values change only through direct field access within this package. The nested
 * ContentConfigInfo carries counts, a tag, a tag list and designers, each of which must serialize
 * along with the outer bean.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * One resource (wallpaper, filter, sticker...). Passed between screens as a Serializable extra.
 */
public class ContentInfoBean implements IGsonBean, Serializable {
    /**
     * Package-private, not private: code in this package can read and set these fields directly.
     */
    int mapid;
    String name;
    String icon;
    String preview;
    String dpreview;
    String downurl;
    String videoUrl;
    String developer;
    String pkgname;
    int chargetype;
    int newStatus;
    ContentConfigInfo contentConfigInfo;

    public int getMapid() {
        return mapid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPreview() {
        return preview;
    }

    public String getDpreview() {
        return dpreview;
    }

    public String getDownurl() {
        return downurl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPkgname() {
        return pkgname;
    }

    public int getChargetype() {
        return chargetype;
    }

    public void setChargetype(int chargetype) {
        this.chargetype = chargetype;
    }

    public int getNewStatus() {
        return newStatus;
    }

    public ContentConfigInfo getContentConfigInfo() {
        return contentConfigInfo;
    }

    /**
     * Must be Serializable because it is written together with the outer bean; a non-serializable
     * member would make writing the extra throw NotSerializableException.
     */
    public static class ContentConfigInfo implements IGsonBean, Serializable {
        int likeCount;
        int downCount;
        TagBean tagInfo;
        List<TagBean> tagList;
        /**
         * DesignerBean holds its own ContentInfoBean list, so the object graph nests; Java
         * serialization writes a shared object once and refers back to it.
         */
        List<DesignerBean> designerList;

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getDownCount() {
            return downCount;
        }

        public TagBean getTagInfo() {
            return tagInfo;
        }

        public List<TagBean> getTagList() {
            return tagList;
        }

        public List<DesignerBean> getDesignerList() {
            return designerList;
        }
    }
}
