/*
 * Holds the fixed list of home tab ids as LiveData, filled once in the constructor and exposed
 * through getTabs. An odd-sized list is padded with -1, so the list handed out always has an even
 * length.
 */
package com.hd.wallpaper.backgrounds.home.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hd.wallpaper.backgrounds.home.model.recommend.RecommendStore;
import com.torvetec.module.common.net.api.ModuleApi;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;

import java.util.ArrayList;
import java.util.List;

public class TabModel extends BaseModel implements TabRepository {

    private final MutableLiveData<List<Integer>> tabs = new MutableLiveData<>();

    @Override
    protected SharedPrefModel createSharedPref() {
        return createRecommendStore();
    }

    @Override
    protected LocalDatabase createLocalDatabase() {
        return null;
    }

    @Override
    protected HttpModel createRemoteApi() {
        return createModuleApi();
    }

    protected RecommendStore createRecommendStore() {
        return null;
    }

    protected ModuleApi createModuleApi() {
        return null;
    }

    public TabModel(Context context) {
        super(context);
        // populateTabs calls setValue, which LiveData only allows on the main thread, so a
        // TabModel has to be built there.
        populateTabs();
    }

    @Override
    public LiveData<List<Integer>> getTabs() {
        return tabs;
    }

    private void populateTabs() {
        List<Integer> tabs = new ArrayList<>();
        tabs.add(0);
        tabs.add(6);
        tabs.add(2);
        // Four ids give an even size, so the check below adds nothing; a fifth id would bring -1
        // as a sixth entry.
        tabs.add(7);
        // 保证tab数量为偶数
        if(tabs.size() % 2 != 0) {
            tabs.add(-1);
        }

        this.tabs.setValue(tabs);
    }
}
