/*
 * A full-screen activity shown after a save. It reads a "type" extra that selects its texts,
 * closes when its OK button is tapped, and broadcasts "SHOW_DIALOG" when destroyed. It has no
 * presenter and no navigation bar style.
 */
package com.torvetec.module.photoedit.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.photoedit.R;

public class FilterSavedAdActivity extends CommonActivity<BasePresenter2> {


    private int sourceType = 2;
    private TextView okButton;
    private FrameLayout adContainer;


    /**
     * A null context is ignored without launching anything. The type is passed as the "type"
     * extra.
     */
    public static void start(Context context,int type){
        if(context!=null){
            Intent intent = new Intent(context, FilterSavedAdActivity.class);
            intent.putExtra("type",type);
            context.startActivity(intent);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is sent from onDestroy, so the broadcast fires however the screen is closed,
        // whether by the OK button or otherwise.
        sendBroadcast(new Intent("SHOW_DIALOG"));
    }

    @Override
    public BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    public void initBundle(Bundle bundle) {
        // If the extra is missing, type 2 is used, which leaves the layout's default texts in
        // place. initView reads this value, so this method has to run first.
        if(getIntent()!=null)sourceType = getIntent().getIntExtra("type", 2);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_filter_saved_ad_new;
    }

    @Override
    public void initView() {
        okButton = this.findViewById(R.id.tv_ok);
        adContainer = this.findViewById(R.id.fl_ad_container);
        // Only type 1 replaces the title and content with the save-success texts.
        if(sourceType==1){
            ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.save_successed));
            ((TextView)findViewById(R.id.tv_content)).setText(getString(R.string.filter_saved_content));
        }
    }




    @Override
    public void initListener() {
        // The OK button simply finishes the activity, which triggers the broadcast in onDestroy.
        okButton.setOnClickListener((view)-> onRetryClick(view));
    }

    private void onRetryClick(View view) {
        finish();
    }




    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return null;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper helper) {

    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

}
