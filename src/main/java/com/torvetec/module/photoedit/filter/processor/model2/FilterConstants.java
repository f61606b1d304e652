/*
 * Parallel arrays for the filter choices in each group: within a group, entries at the same index
 * in the ids, labels, icons and packages arrays describe one item. When a group is edited, all of
 * its arrays must keep the same length and order.
 */
package com.torvetec.module.photoedit.filter.processor.model2;

import com.torvetec.module.photoedit.R;

/**
 * 滤镜相关常量
 */
public final class FilterConstants {

    // 应注意 id / label / icon == 一一对应
    public static final int[] sketchIds = new int[]{1, 2, 3, 4};
    /**
     * Index i labels sketchIds[i]; four entries to match the four ids.
     */
    public static final String[] sketchLabels = new String[]{"",
            "", "", ""};
    /**
     * All four sketch items share one icon resource, but the array still needs one entry per id.
     */
    public static final int[] sketchIcons = new int[]{R.mipmap.ic_sketch_original, R.mipmap.ic_sketch_original,
            R.mipmap.ic_sketch_original, R.mipmap.ic_sketch_original};
    public static final String[] sketchPackages = new String[]{
            "", "com.hundred.ios.hdwallpaper.normal.bw",
            "com.hundred.ios.hdwallpaper.normal.retro", "com.hundred.ios.hdwallpaper.normal.vignette"};


    // 儿童风格
    public static final int[] childIds = new int[]{5, 6, 7, 8};
    public static final String[] childLabels = new String[]{"",
            "", "", ""};
    /**
     * Same layout as the sketch arrays: index i belongs to childIds[i].
     */
    public static final int[] childIcons = new int[]{R.mipmap.ic_child_original, R.mipmap.ic_child_original, R.mipmap.ic_child_original,
            R.mipmap.ic_child_original};
    public static final String[] childPackages = new String[]{
            "", "com.hundred.ios.hdwallpaper.normal.bw",
            "com.hundred.ios.hdwallpaper.normal.retro", "com.hundred.ios.hdwallpaper.normal.vignette"};


    /**
     * Ids 9 and 10 follow the sketch ids 1 to 4 and the child ids 5 to 8, so no id appears in two
     * groups. This group has labels but no icons or packages.
     */
    public static final int[] secondaryIds = new int[]{9, 10};
    public static final String[] secondaryLabels = new String[]{"", ""};

    // 性别风格
    public static final int[] genderCodes = new int[]{0, 1};
    /**
     * Ordered to match genderCodes: code 0 uses the female icon and code 1 the male icon.
     */
    public static final int[] genderIcons = new int[]{R.mipmap.ic_gender_female, R.mipmap.ic_gender_male};



}
