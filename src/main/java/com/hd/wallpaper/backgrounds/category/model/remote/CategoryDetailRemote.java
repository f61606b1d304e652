/*
 * Issues the paged GET search for one tag id against the store host and maps the response to
 * TagResourceResult.
 */
package com.hd.wallpaper.backgrounds.category.model.remote;

import android.content.Context;

import com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean.TagResourceResult;
import com.torvetec.module.common.base.model.remote.net.TorveTecRequestBuilder;
import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;

import io.reactivex.Observable;

public class CategoryDetailRemote extends HttpModel {
    public CategoryDetailRemote(Context context) {
        super(context);
    }

    /**
     * pagerId is sent as pageId and tagid is passed through unchanged, with a fixed type value of
     * 4.
     */
    public Observable<TagResourceResult> searchByTag(int pagerId, String tagid) {
        return request(new TorveTecRequestBuilder(context).setHost(ServerHosts.lztHost)
                .setPath("/launcherzthemestore/rest/store/module/search")
                .setMethod(BaseHttpRequestBuilder.METHOD.GET)
                .addParam("pageId", pagerId)
                .addParam("tagid", (Object) tagid)
                .addParam("type", 4)
                .setResponseType(TagResourceResult.class));
    }
}
