package com.torvetec.module.ad.platforms.core;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;
import android.widget.FrameLayout;

import com.cs.bd.ad.params.OuterAdLoader;
import com.torvetec.module.ad.provider.AdCache;
import com.torvetec.module.ad.util.AdLog;

/**
 * One ad of one platform: loads itself for the loader and shows itself into the cache's listener.
 */
public abstract class BaseAdPlatform {
    protected final Activity activity;
    private final int slotId;
    private final String adRealId;
    private String logTag;

    public BaseAdPlatform(Activity activity, int slotId, String adRealId) {
        this.activity = activity;
        this.slotId = slotId;
        this.adRealId = adRealId;
    }

    public abstract void loadAdInternal(OuterAdLoader.OuterSdkAdSourceListener listener, int slotId, Size size);

    /**
     * @return whether the show was started; the outcome arrives through the listeners
     */
    public abstract boolean showAdInternal(Context context, AdCache adCache, String adVirtualId, FrameLayout container);

    protected String buildLogTag() {
        return getClass().getSimpleName() + "_[" + slotId + "]";
    }

    public int getSlotId() {
        return slotId;
    }

    public String getAdRealId() {
        return adRealId;
    }

    public String getRealId() {
        return adRealId;
    }

    public String getLogTag() {
        if (logTag == null) {
            logTag = buildLogTag();
        }
        return logTag;
    }

    /**
     * The screen size in px, the size an ad takes when none is requested.
     */
    public Size getAdSize() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public void logLoadInfo(String message) {
        AdLog.INSTANCE.info(getLogTag(), "[Load] " + message);
    }

    public void logLoadError(String message) {
        AdLog.INSTANCE.error(getLogTag(), "[Load] " + message);
    }

    public void logShowInfo(String message) {
        AdLog.INSTANCE.info(getLogTag(), "[Show] " + message);
    }

    public void logShowError(String message) {
        AdLog.INSTANCE.error(getLogTag(), "[Show] " + message);
    }

    public void logLoadResult(String message) {
        logLoadInfo(message);
    }

    public void logLoadEvent(String message) {
        logLoadInfo(message);
    }

    public void logError(String message) {
        logLoadError(message);
    }

    public void logShowEvent(String message) {
        logShowInfo(message);
    }

    public void logCallback(String message) {
        logShowInfo(message);
    }

    public void logRenderFailure(String message) {
        logShowError(message);
    }
}
