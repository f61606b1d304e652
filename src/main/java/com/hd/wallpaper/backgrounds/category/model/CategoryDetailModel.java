/*
 * Tracks the paging position for one tag's resource search and turns it into the request for the
 * next page. The presenter reports each received page back through updatePage, and loadNextPage
 * uses that position to decide between returning null and fetching page currentPage + 1.
 */
package com.hd.wallpaper.backgrounds.category.model;

import android.content.Context;

import com.hd.wallpaper.backgrounds.category.model.remote.CategoryDetailRemote;
import com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean.TagResourceResult;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;

import io.reactivex.Observable;

public class CategoryDetailModel extends BaseModel {
    private String tagId;
    private int currentPage;
    private int totalPages;

    /**
     * A currentPage of 0 means nothing has been loaded yet, so the first loadNextPage requests
     * page 1.
     */
    public CategoryDetailModel(Context context, String tagId, int currentPage) {
        super(context);
        this.tagId = tagId;
        this.currentPage = currentPage;
    }

    @Override
    protected HttpModel getRemote() {
        return createRemote();
    }

    @Override
    protected SharedPrefModel getSpStore() {
        return null;
    }

    @Override
    protected LocalDatabase getDatabase() {
        return null;
    }

    /**
     * loadNextPage casts the inherited remote to CategoryDetailRemote, so an override must return
     * that type.
     */
    protected CategoryDetailRemote createRemote() {
        return new CategoryDetailRemote(context);
    }

    /**
     * Returns true when the reported page is the last one; pageid 3 with pages 3 gives true,
     * pageid 2 with pages 3 gives false.
     */
    public boolean updatePage(int pageid, int pages) {
        currentPage = pageid;
        totalPages = pages;
        return pageid == pages;
    }

    public Observable<TagResourceResult> loadNextPage() {
        // Returns null once the last page is reached, so callers must check for null. The
        // currentPage != 0 check lets the first load through while totalPages is still 0.
        if (currentPage != 0 && currentPage == totalPages) {
            return null;
        }
        return ((CategoryDetailRemote) remote).searchByTag(currentPage + 1, tagId);
    }
}
