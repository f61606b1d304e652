/*
 * A Parcelable card model for a category or designer entry, holding title, subtitle, image URLs,
 * counts, an id string, a type, a module id and a layout value. Each constructor fills these from
 * a different server bean, and the module constructor first takes module-level values and then
 * fills blank fields from the first tag, content or designer. Download and like counts are stored
 * raw and only get the fixed offset when read. writeToParcel and the Parcel constructor must
 * handle the fields in the same order for an instance to survive being passed between components.
 */
package com.hd.wallpaper.backgrounds.category.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.CopyWritingBean;
import com.torvetec.module.common.base.model.bean.CountBean;
import com.torvetec.module.common.base.model.bean.DesignerBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.bean.TagBean;
import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.util.List;

public class CategoryDetailBean implements Parcelable, IGsonBean {
    private String title;
    private String subTitle;
    private String portraitUrl;
    private String bgUrl;
    private int downloadNum;
    private int likeNum;
    private int pictureNum;
    /**
     * Holds either a single tag or designer id, or, on the module path with tags, every tag id
     * joined by commas; it stays null when no source provides one.
     */
    private String id;
    /**
     * The module constructor compares this with COMMON; any other value takes the designer branch.
     */
    private int type;
    private int moduleId;
    private int mModelLayout;

    /**
     * Added on read by getDownloadNum and getLikeNum only, so stored and parcelled values stay
     * raw: a stored likeNum of 12 reads back as 6040. Passing a getter's result into the matching
     * setter therefore adds the offset a second time.
     */
    public static final int DEFAULT_COUNT_OFFSET = 6028;
    public static final int COMMON = 17;//非设计师
    public static final int DESIGNER = 18;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out type, moduleId and mModelLayout.
        return "CategoryDetailBean{" +
                "title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", bgUrl='" + bgUrl + '\'' +
                ", downloadNum=" + downloadNum +
                ", likeNum=" + likeNum +
                ", pictureNum=" + pictureNum +
                ", id=" + id +
                '}';
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getDownloadNum() {
        // Raw download count plus DEFAULT_COUNT_OFFSET; a stored 0 reads as 6028.
        return downloadNum + DEFAULT_COUNT_OFFSET;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public int getLikeNum() {
        return likeNum + DEFAULT_COUNT_OFFSET;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * Unlike the download and like counts, the picture count gets no offset.
     */
    public int getPictureNum() {
        return pictureNum;
    }

    public void setPictureNum(int pictureNum) {
        this.pictureNum = pictureNum;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getmModelLayout() {
        return mModelLayout;
    }

    public void setmModelLayout(int mModelLayout) {
        this.mModelLayout = mModelLayout;
    }

    /**
     * Leaves every String null and every int 0.
     */
    public CategoryDetailBean() {
    }

    /**
     * Fills only the background, title and subtitle; moduleId and all counts stay 0. A null bean
     * leaves only type and id set.
     */
    public CategoryDetailBean(int type, String id, ContentBean bean) {
        this.type = type;
        this.id = id;
        if (bean != null) {
            bgUrl = bean.getBanner();
            // TextUtils.isEmpty treats both null and "" as missing, so an empty banner falls back
            // to the content preview.
            if (TextUtils.isEmpty(bgUrl) && bean.getContentInfo() != null) {
                bgUrl = bean.getContentInfo().getPreview();
            }
            CopyWritingBean writingBean = bean.getCopywriting();
            if (writingBean != null) {
                subTitle = writingBean.getDescription();
                title = writingBean.getTitle();
            }
        }
    }

    public CategoryDetailBean(int type, int moduleId, TagBean bean) {
        this.type = type;
        this.moduleId = moduleId;
        if (bean != null) {
            // Concatenating with "" turns the tag's id into the string form kept in id, for
            // example 42 becomes "42".
            id = bean.getId() + "";
            bgUrl = bean.getPic();
            title = bean.getName();
            subTitle = bean.getDescription();
            CountBean countBean = bean.getCount();
            if (countBean != null) {
                likeNum = countBean.getLikeCount();
                downloadNum = countBean.getDownCount();
                pictureNum = countBean.getResourceCount();
            }
        }
    }

    /**
     * Sets portraitUrl from the designer's head image and never sets bgUrl.
     */
    public CategoryDetailBean(int type, int moduleId, DesignerBean bean) {
        this.type = type;
        this.moduleId = moduleId;
        if (bean != null) {
            id = bean.getTagId() + "";
            portraitUrl = bean.getHeadUrl();
            title = bean.getName();
            if (bean.getCount() != null) {
                likeNum = bean.getCount().getLikeCount();
                downloadNum = bean.getCount().getDownCount();
                pictureNum = bean.getCount().getResourceCount();
                // The designer's sign becomes the subtitle only when a count object exists;
                // without one the subtitle stays null.
                subTitle = bean.getSign();
            }
        }
    }

    /**
     * type is assigned only inside the null check, so a null module bean leaves type at 0 as well
     * as every other field unset.
     */
    public CategoryDetailBean(int type, ModuleDataBean moduledataBean) {
        if (moduledataBean != null) {
            this.type = type;
            moduleId = moduledataBean.getModuleId();
            if (moduledataBean.getCount() != null) {
                likeNum = moduledataBean.getCount().getLikeCount();
                downloadNum = moduledataBean.getCount().getDownCount();
                pictureNum = moduledataBean.getCount().getResourceCount();
            }
            if (moduledataBean.getCopywriting() != null) {
                title = moduledataBean.getCopywriting().getTitle();
                subTitle = moduledataBean.getCopywriting().getDescription();
            }
            mModelLayout = moduledataBean.getModuleLayout();
            // Tags take precedence over contents: the content branch runs only when the tag list
            // is null or empty.
            if (type == COMMON) {
                List<ContentBean> contentBeans = moduledataBean.getContents();//内容集合
                List<TagBean> tagBeans = moduledataBean.getTags();//标签集合
                if (tagBeans != null && !tagBeans.isEmpty()) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (TagBean tagBean : tagBeans) {
                        stringBuffer.append(tagBean.getId());
                        // Compares by reference with the last list element so no comma follows the
                        // final id; ids 3, 5 and 9 become "3,5,9".
                        if (tagBeans.get(tagBeans.size() - 1) != tagBean) {
                            stringBuffer.append(",");
                        }
                    }
                    id = stringBuffer.toString();
                    // Nothing earlier in this constructor sets bgUrl, so the first tag's picture
                    // is tried first and the module banner only when that picture is empty.
                    if(TextUtils.isEmpty(bgUrl)) {
                        bgUrl = tagBeans.get(0).getPic();
                    }
                    if (TextUtils.isEmpty(bgUrl)&&moduledataBean.getBannerInfo()!=null) {
                        bgUrl = moduledataBean.getBannerInfo().getBanner();
                    }
                    // Title fallback order is the module copywriting title, then the module name,
                    // then the first tag's name, which also replaces the subtitle.
                    if (TextUtils.isEmpty(title)) {
                        title = moduledataBean.getModuleName();
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = tagBeans.get(0).getName();
                        subTitle = tagBeans.get(0).getDescription();
                    }
                    // A like count of 0 is taken to mean the module counts were missing, and all
                    // three counts are then taken from the first tag, overwriting any module
                    // download or picture counts.
                    if (likeNum == 0 && tagBeans.get(0).getCount() != null) {
                        likeNum = tagBeans.get(0).getCount().getLikeCount();
                        downloadNum = tagBeans.get(0).getCount().getDownCount();
                        pictureNum = tagBeans.get(0).getCount().getResourceCount();
                    }

                } else if (contentBeans != null && !contentBeans.isEmpty()) {
                    // Only the first content item is consulted.
                    ContentBean contentBean = contentBeans.get(0);
                    if (TextUtils.isEmpty(title)) {
                        CopyWritingBean writingBean = contentBean.getCopywriting();
                        if (writingBean != null) {
                            subTitle = writingBean.getDescription();
                            title = writingBean.getTitle();
                        }
                    }
                    // The id, the tag-based title and background, and the content counts are all
                    // set only when the whole content-info to tag-info chain is non-null;
                    // otherwise id stays null.
                    if (contentBean.getContentInfo() != null && contentBean.getContentInfo().getContentConfigInfo() != null && contentBean.getContentInfo().getContentConfigInfo().getTagInfo() != null) {
                        id = contentBean.getContentInfo().getContentConfigInfo().getTagInfo().getId() + "";
                        if (TextUtils.isEmpty(title)) {
                            title = contentBean.getContentInfo().getContentConfigInfo().getTagInfo().getName();
                            subTitle = contentBean.getContentInfo().getContentConfigInfo().getTagInfo().getDescription();
                        }
                        if (TextUtils.isEmpty(bgUrl)) {
                            bgUrl = contentBean.getContentInfo().getContentConfigInfo().getTagInfo().getPic();
                            if (TextUtils.isEmpty(bgUrl)) {
                                bgUrl = contentBean.getContentInfo().getPreview();
                            }
                        }

                        if (likeNum == 0 && contentBean.getCount() != null) {
                            likeNum = contentBean.getCount().getLikeCount();
                            downloadNum = contentBean.getCount().getDownCount();
                            pictureNum = contentBean.getCount().getResourceCount();
                        }
                    }
                }
            } else {
                if (moduledataBean.getDesigners() != null && !moduledataBean.getDesigners().isEmpty() && moduledataBean.getDesigners().get(0) != null) {
                    // On this branch the module banner is tried before the designer's own banner,
                    // the reverse of the tag branch.
                    if (moduledataBean.getBannerInfo() != null) {
                        bgUrl = moduledataBean.getBannerInfo().getBanner();
                    }
                    // Only the first designer is used, and its tag id becomes the id.
                    id = moduledataBean.getDesigners().get(0).getTagId() + "";
                    portraitUrl = moduledataBean.getDesigners().get(0).getHeadUrl();
                    if (TextUtils.isEmpty(title)) {
                        title = moduledataBean.getDesigners().get(0).getName();
                    }
                    if (TextUtils.isEmpty(bgUrl)) {
                        bgUrl = moduledataBean.getDesigners().get(0).getBanner();
                    }
                    if (likeNum == 0 && moduledataBean.getDesigners().get(0).getCount() != null) {
                        likeNum = moduledataBean.getDesigners().get(0).getCount().getLikeCount();
                        downloadNum = moduledataBean.getDesigners().get(0).getCount().getDownCount();
                        pictureNum = moduledataBean.getDesigners().get(0).getCount().getResourceCount();
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in the Parcel constructor; the counts are written
        // raw, so the offset is not baked in.
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.portraitUrl);
        dest.writeString(this.bgUrl);
        dest.writeInt(this.downloadNum);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.pictureNum);
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.moduleId);
        dest.writeInt(this.mModelLayout);
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it; reordering either side shifts
     * every later value.
     */
    protected CategoryDetailBean(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.portraitUrl = in.readString();
        this.bgUrl = in.readString();
        this.downloadNum = in.readInt();
        this.likeNum = in.readInt();
        this.pictureNum = in.readInt();
        this.id = in.readString();
        this.type = in.readInt();
        this.moduleId = in.readInt();
        this.mModelLayout = in.readInt();
    }

    /**
     * The static CREATOR field is what the Parcelable machinery uses to rebuild instances and
     * arrays.
     */
    public static final Creator<CategoryDetailBean> CREATOR = new Creator<CategoryDetailBean>() {
        @Override
        public CategoryDetailBean createFromParcel(Parcel source) {
            return new CategoryDetailBean(source);
        }

        @Override
        public CategoryDetailBean[] newArray(int size) {
            return new CategoryDetailBean[size];
        }
    };


}
