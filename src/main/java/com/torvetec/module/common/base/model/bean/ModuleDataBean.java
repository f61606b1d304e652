/*
 * Besides its fields, the class offers a shallow copy, a second accessor pair for the layout, and
 * the tag ids as one string. Only the module id, name, layout, data type and contents can be set;
 * the paging and nested values stay as filled.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.util.List;

/**
 * A content module of the server: its contents, child modules, tags or designers, and for a paged
 * request the page number and page count.
 */
public class ModuleDataBean implements IGsonBean {
    private int moduleId;
    private String moduleName;
    private int moduleLayout;
    private int dataType;
    private int firstScreen;
    /**
     * No setters: pageid and pages come only from filling, and copy carries them over.
     */
    private int pageid;
    private int pages;
    private int localGifId;
    private BannerBean bannerInfo;
    private CopyWritingBean copywriting;
    private CountBean count;
    private List<ContentBean> contents;
    /**
     * Child modules are ModuleDataBeans themselves, so modules nest to any depth.
     */
    private List<ModuleDataBean> childmodules;
    private List<TagBean> tags;
    private List<DesignerBean> designers;

    /**
     * A shallow copy: the lists and nested beans are shared with the source.
     */
    public static ModuleDataBean copy(ModuleDataBean source) {
        // A null source throws NullPointerException. Setting a field of the copy, as in
        // copy.setContents(list), leaves the source alone, but copy.getContents().add(x) changes
        // the source's list as well.
        ModuleDataBean bean = new ModuleDataBean();
        bean.moduleId = source.moduleId;
        bean.moduleName = source.moduleName;
        bean.moduleLayout = source.moduleLayout;
        bean.dataType = source.dataType;
        bean.firstScreen = source.firstScreen;
        bean.pageid = source.pageid;
        bean.pages = source.pages;
        bean.localGifId = source.localGifId;
        bean.bannerInfo = source.bannerInfo;
        bean.copywriting = source.copywriting;
        bean.count = source.count;
        bean.contents = source.contents;
        bean.childmodules = source.childmodules;
        bean.tags = source.tags;
        bean.designers = source.designers;
        return bean;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getModuleLayout() {
        return moduleLayout;
    }

    public void setModuleLayout(int moduleLayout) {
        this.moduleLayout = moduleLayout;
    }

    /**
     * Alias of getModuleLayout: both pairs read and write moduleLayout, so setLayout(3) makes
     * getModuleLayout() return 3.
     */
    public int getLayout() {
        return moduleLayout;
    }

    public void setLayout(int layout) {
        this.moduleLayout = layout;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getFirstScreen() {
        return firstScreen;
    }

    public int getPageid() {
        return pageid;
    }

    public int getPages() {
        return pages;
    }

    public int getLocalGifId() {
        return localGifId;
    }

    public BannerBean getBannerInfo() {
        return bannerInfo;
    }

    public CopyWritingBean getCopywriting() {
        return copywriting;
    }

    public CountBean getCount() {
        return count;
    }

    public List<ContentBean> getContents() {
        return contents;
    }

    public void setContents(List<ContentBean> contents) {
        this.contents = contents;
    }

    public List<ModuleDataBean> getChildmodules() {
        return childmodules;
    }

    public List<TagBean> getTags() {
        return tags;
    }

    public List<DesignerBean> getDesigners() {
        return designers;
    }

    /**
     * The ids of the module's tags joined with commas, e.g. "12,34"; "" without tags.
     */
    public String getTagIdString() {
        StringBuilder builder = new StringBuilder();
        // A null tag list and an empty one give the same empty string; a null element throws
        // NullPointerException.
        if (tags != null) {
            for (TagBean tag : tags) {
                // The comma goes before every id but the first: for ids 12 and 34 the builder is
                // empty when 12 is added, then gets ",34".
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(tag.getId());
            }
        }
        return builder.toString();
    }
}
