/*
 * Builds GET requests to the store server through the shared request builder: one pages through
 * the resources under a tag, the other looks up a single resource by mapId. Tag results are parsed
 * by the builder into TagResourceResult. The single-resource reply arrives as a raw body, which is
 * parsed here on the IO scheduler and emitted on the main thread.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.model.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean.TagResourceResult;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class WallpaperRemoteSource extends com.torvetec.module.framework.base.model.remote.net.HttpModel{

    public WallpaperRemoteSource(Context context) {
        super(context);
    }

    /**
     * 获取标签资源
     */
    public Observable<TagResourceResult> searchTagResources(int pageId, String tagId) {
        // pageId is the page being requested, not the current one; WallpaperLikeModel passes its
        // last loaded page plus one.
        return request(new TorveTecRequestBuilder(context)
                .setHost(ServerHosts.lztHost)
                .setPath("/launcherzthemestore/rest/store/module/search")
                .setMethod(BaseHttpRequestBuilder.METHOD.GET)
                .addParam("pageId", pageId)
                .addParam("tagid", (Object) tagId)
                .addParam("type", 4)
                .setResponseType(TagResourceResult.class));
    }

    /**
     * 获取指定id的内容信息
     */
    public Observable<ContentInfoBean> fetchContentInfo(int mapId) {
        // No response type is set, so the map below receives the raw ResponseBody and reads it as
        // a string, which consumes the body.
        return request(new TorveTecRequestBuilder(context)
                .setHost(ServerHosts.lztHost)
                .setPath("/launcherzthemestore/rest/store/resource/search")
                .setMethod(BaseHttpRequestBuilder.METHOD.GET)
                .addParam("type", 4)
                .addParam("mapid", mapId))
                .observeOn(Schedulers.io())
                .map(response -> {
                    if (response != null) {
                        String body = ((ResponseBody) response).string();
                        JsonObject object = new JsonParser().parse(body).getAsJsonObject();
                        // Only the "data" object is converted to ContentInfoBean; a reply without
                        // it, or a null response, maps to null.
                        JsonObject dataObj = object.getAsJsonObject("data");
                        if (dataObj != null) {
                            return new Gson().fromJson(dataObj, ContentInfoBean.class);
                        }
                    }
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
