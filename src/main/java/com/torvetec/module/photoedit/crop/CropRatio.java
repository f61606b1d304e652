package com.torvetec.module.photoedit.crop;

/**
 * A crop frame ratio (width over height) with its label and icon; 0 x 0 means a free frame.
 */
class CropRatio {
    private final int width;
    private final int height;
    private final String name;
    private final int iconRes;

    CropRatio(int width, int height, String name, int iconRes) {
        this.width = width;
        this.height = height;
        this.name = name;
        this.iconRes = iconRes;
    }

    public float getRatio() {
        return width == 0 || height == 0 ? 0f : width / (float) height;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
