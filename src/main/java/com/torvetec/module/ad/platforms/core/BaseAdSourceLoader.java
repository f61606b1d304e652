package com.torvetec.module.ad.platforms.core;

import android.content.Context;
import android.util.Size;

import com.cs.bd.ad.params.OuterAdLoader;

/**
 * The ad SDK's loader for one platform and one request: the request's context, slot and size.
 */
public abstract class BaseAdSourceLoader extends OuterAdLoader {
    protected final Context context;
    private final int slotId;
    private final Size size;
    private final String platformName;

    public BaseAdSourceLoader(Context context, int slotId, Size size, String platformName) {
        this.context = context;
        this.slotId = slotId;
        this.size = size;
        this.platformName = platformName;
    }

    public int getSlotId() {
        return slotId;
    }

    public int getRecommendViewWidthDpi() {
        return slotId;
    }

    public Size getSize() {
        return size;
    }

    public Size getRenderSize() {
        return size;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getAdSdkName() {
        return platformName;
    }
}
