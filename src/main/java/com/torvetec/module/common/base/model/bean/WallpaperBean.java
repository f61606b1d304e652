/*
 * Carries one liked wallpaper between the like table, the content model and Parcels.
 * getWallPagerBean flattens a ContentInfoBean into it, getConetnInfo builds a reduced
 * ContentInfoBean back from it, and the Parcel constructor and writeToParcel move it through a
 * Parcel. The Parcel reader and writer must handle the same sixteen fields in the same order,
 * because a Parcel stores values by position and not by name.
 */
package com.torvetec.module.common.base.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A liked wallpaper as kept in the like table, made from the ContentInfoBean shown on the detail
 * page. tagIds and tags hold the content's tag ids and names joined with commas.
 */
public class WallpaperBean implements Parcelable {
    private int mapId;
    /**
     * getWallPagerBean never fills price, isUploaded or mAddDbTime, so they keep null, 0 and 0
     * until a setter runs.
     */
    private String price;
    private String preview;
    private String dPreview;
    private String downloadUrl;
    private String videoUrl;
    private String designerHead;
    private String designerName;
    private String tagIds;
    private String tags;
    private int likeCount;
    private int downloadCount;
    private int isUploaded;
    private int moduleId;
    private long mAddDbTime;
    private int chargeType;

    public WallpaperBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later value. A null string written with writeString
     * comes back as null.
     */
    protected WallpaperBean(Parcel in) {
        mapId = in.readInt();
        price = in.readString();
        preview = in.readString();
        dPreview = in.readString();
        downloadUrl = in.readString();
        videoUrl = in.readString();
        designerHead = in.readString();
        designerName = in.readString();
        tagIds = in.readString();
        tags = in.readString();
        likeCount = in.readInt();
        downloadCount = in.readInt();
        isUploaded = in.readInt();
        moduleId = in.readInt();
        // The time is a long on both sides; reading it with readInt would misalign chargeType and
        // anything after it.
        mAddDbTime = in.readLong();
        chargeType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mapId);
        dest.writeString(price);
        dest.writeString(preview);
        dest.writeString(dPreview);
        dest.writeString(downloadUrl);
        dest.writeString(videoUrl);
        dest.writeString(designerHead);
        dest.writeString(designerName);
        dest.writeString(tagIds);
        dest.writeString(tags);
        dest.writeInt(likeCount);
        dest.writeInt(downloadCount);
        dest.writeInt(isUploaded);
        dest.writeInt(moduleId);
        dest.writeLong(mAddDbTime);
        dest.writeInt(chargeType);
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<WallpaperBean> CREATOR = new Creator<WallpaperBean>() {
        @Override
        public WallpaperBean createFromParcel(Parcel in) {
            return new WallpaperBean(in);
        }

        @Override
        public WallpaperBean[] newArray(int size) {
            return new WallpaperBean[size];
        }
    };

    /**
     * Builds the like row of a content shown in the module moduleId.
     */
    public static WallpaperBean getWallPagerBean(int moduleId, ContentInfoBean info) {
        // info must be non-null, since its getters are called without a check; moduleId comes from
        // the caller because the content does not carry it.
        WallpaperBean bean = new WallpaperBean();
        bean.moduleId = moduleId;
        bean.mapId = info.getMapid();
        bean.preview = info.getPreview();
        bean.dPreview = info.getDpreview();
        bean.downloadUrl = info.getDownurl();
        bean.videoUrl = info.getVideoUrl();
        bean.chargeType = info.getChargetype();
        // With no config, likeCount and downloadCount stay 0 and the designer and tag fields stay
        // null.
        ContentInfoBean.ContentConfigInfo config = info.getContentConfigInfo();
        if (config != null) {
            bean.likeCount = config.getLikeCount();
            bean.downloadCount = config.getDownCount();
            List<DesignerBean> designers = config.getDesignerList();
            // Only the first designer is kept; an empty list or a null first entry leaves both
            // designer fields null.
            if (designers != null && !designers.isEmpty() && designers.get(0) != null) {
                bean.designerHead = designers.get(0).getHeadUrl();
                bean.designerName = designers.get(0).getName();
            }
            List<TagBean> tagList = config.getTagList();
            // A null tag list leaves tagIds and tags null, while an empty list gives two empty
            // strings.
            if (tagList != null) {
                StringBuilder ids = new StringBuilder();
                StringBuilder names = new StringBuilder();
                for (TagBean tag : tagList) {
                    // A comma goes before every tag except the first, so there is no trailing
                    // comma. Tags (3, "Sky") and (7, "Sea") give tagIds "3,7" and tags "Sky,Sea".
                    if (ids.length() > 0) {
                        ids.append(',');
                        names.append(',');
                    }
                    ids.append(tag.getId());
                    names.append(tag.getName());
                }
                bean.tagIds = ids.toString();
                bean.tags = names.toString();
            }
        }
        return bean;
    }

    /**
     * The content shown on the detail page for a stored like. Tags and designer are not restored.
     */
    public static ContentInfoBean getConetnInfo(WallpaperBean bean) {
        // Writes ContentInfoBean fields directly; price, moduleId, isUploaded and mAddDbTime are
        // not carried over.
        ContentInfoBean info = new ContentInfoBean();
        info.mapid = bean.mapId;
        info.preview = bean.preview;
        info.dpreview = bean.dPreview;
        info.downurl = bean.downloadUrl;
        info.videoUrl = bean.videoUrl;
        info.chargetype = bean.chargeType;
        // The result always has a config and a non-null, empty tag list, and only the two counts
        // come from the stored row.
        ContentInfoBean.ContentConfigInfo config = new ContentInfoBean.ContentConfigInfo();
        config.likeCount = bean.likeCount;
        config.downCount = bean.downloadCount;
        config.tagList = new ArrayList<>();
        info.contentConfigInfo = config;
        return info;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getDPreview() {
        return dPreview;
    }

    public void setDPreview(String dPreview) {
        this.dPreview = dPreview;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDesignerHead() {
        return designerHead;
    }

    public void setDesignerHead(String designerHead) {
        this.designerHead = designerHead;
    }

    public String getDesignerName() {
        return designerName;
    }

    public void setDesignerName(String designerName) {
        this.designerName = designerName;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public long getmAddDbTime() {
        return mAddDbTime;
    }

    public void setmAddDbTime(long mAddDbTime) {
        this.mAddDbTime = mAddDbTime;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }
}
