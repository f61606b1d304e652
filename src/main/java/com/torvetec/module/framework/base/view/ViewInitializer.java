/*
 * Runs the setup callbacks of an activity or fragment in a fixed order and attaches a
 * MultiStateLayout2 if ViewFinder finds one in its view tree. The activity path also creates the
 * presenter and sets the layout. The fragment path expects the caller to pass in the already
 * inflated content view. A null target is ignored.
 */
package com.torvetec.module.framework.base.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torvetec.module.framework.base.view.activity.BaseActivity;
import com.torvetec.module.framework.base.view.fragment.FragmentView;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout2;
import com.torvetec.module.framework.util.ViewFinder;

/**
 * 视图初始化
 */
public class ViewInitializer {

    public static void initActivity(BaseActivity iBaseView,Bundle savedInstanceState){
        if(iBaseView==null){
            return;
        }
        iBaseView.initBundle(savedInstanceState);
        // The presenter is set before initData, so data setup can already use it.
        iBaseView.setPresenter(iBaseView.createPresenter());
        iBaseView.initData();
        // The layout is set only for a positive layout id, after initData and before initView, so
        // the views exist when initView runs. Without a layout, no state layout is looked up.
        if(iBaseView.getLayoutId()>0&&iBaseView instanceof Activity){
            iBaseView.setContentView(iBaseView.getLayoutId());
            MultiStateLayout2 multiStateLayout2= ViewFinder.findView(ViewFinder.getContentView(iBaseView),MultiStateLayout2.class);
            if(multiStateLayout2!=null){
                iBaseView.setMultiStateLayout(multiStateLayout2);
            }
        }
        iBaseView.initView();
        iBaseView.initViews();
        iBaseView.initListener();
        iBaseView.initListeners();
    }

    public static void initFragment(FragmentView iBaseView, View contentView, Bundle savedInstanceState){
        if(iBaseView==null){return;}
        // Unlike the activity path, the state layout is attached before initBundle, and no
        // presenter is created here.
        if(contentView!=null){
            MultiStateLayout2 multiStateLayout=ViewFinder.findView(contentView,MultiStateLayout2.class);
            if(multiStateLayout!=null){
                iBaseView.setMultiStateLayout(multiStateLayout);
            }
        }
        iBaseView.initBundle(savedInstanceState);
        iBaseView.initView();
        iBaseView.initViews();
        iBaseView.initListener();
        iBaseView.initListeners();
    }
}
