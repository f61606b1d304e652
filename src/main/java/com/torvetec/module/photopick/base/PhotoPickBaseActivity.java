package com.torvetec.module.photopick.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.framework.base.presenter.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the pick screens. The screens of one pick (album, camera, crop, scan) stay open until a
 * photo is chosen; the chosen Uri is then set as "uri_image" result on all of them and they close,
 * so the caller of the first one receives it.
 */
public abstract class PhotoPickBaseActivity<P extends BasePresenter2> extends CommonActivity<P> {
    private static final List<PhotoPickBaseActivity> openScreens = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        openScreens.add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openScreens.remove(this);
    }

    @Override
    public void initBundle(Bundle savedInstanceState) {
        readIntentExtras(savedInstanceState);
        parseIntent(savedInstanceState);
    }

    public void readIntentExtras(Bundle savedInstanceState) {
    }

    public void parseIntent(Bundle savedInstanceState) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public P createPresenter() {
        return (P) createPresenter2();
    }

    public BasePresenter2 createPresenter2() {
        return null;
    }

    @Override
    public void initListeners() {
        bindListeners();
    }

    public void bindListeners() {
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper helper) {
        configureNavigationBar(helper);
        initToolbar(helper);
    }

    public void configureNavigationBar(NavigationBarHelper helper) {
    }

    public void initToolbar(NavigationBarHelper helper) {
    }

    protected void onPhotoPicked(Uri uri) {
        Intent data = new Intent();
        data.putExtra("uri_image", uri);
        for (PhotoPickBaseActivity screen : new ArrayList<>(openScreens)) {
            screen.setResult(RESULT_OK, data);
            screen.finish();
        }
    }
}
