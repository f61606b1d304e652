/*
 * Shows a result screen after an image is saved, with an OK button that simply closes it. Callers
 * launch it through start, which puts an integer type into the intent. initBundle reads that type
 * back, falling back to 2 when it is absent. In initViews, type 1 swaps the title and body for the
 * save-success strings, and any other value keeps the layout's own text; the swap only takes
 * effect if initBundle has already run. When the screen is destroyed it sends a "SHOW_DIALOG"
 * broadcast, the same action SaveActivity sends right after a successful album save.
 */
package com.torvetec.module.figureedit.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.framework.base.presenter.BasePresenter2;

/**
 * Saved successfully ad page
 */
public class FilterSavedAdActivity extends CommonActivity {
    private FrameLayout adContainer;
    private TextView okButton;
    private int type = 2;//1、完成

    private IVipService vipService = ServiceRouter.getService(IVipService.class);

    //type 1、完成
    public static void start(Context context, int type) {
        // A null context is ignored, so nothing starts and no error is raised.
        if (null != context) {
            Intent intent = new Intent(context, FilterSavedAdActivity.class);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent from onDestroy, so it fires however the screen is closed, including through the OK
        // button's finish call.
        sendBroadcast(new Intent("SHOW_DIALOG"));
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return null;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {

    }

    @Override
    public void initBundle(Bundle bundle) {
        if (getIntent() != null) {
            // The default of 2 matches the field's initial value, so a missing extra leaves the
            // layout text as it is.
            type = getIntent().getIntExtra("type", 2);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure_saved_ad;
    }


    @Override
    public boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    public void initViews() {
        okButton = findViewById(R.id.tv_ok);
        adContainer = findViewById(R.id.fl_ad_container);
        if (type == 1) {
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.save_successed));
            ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.filter_saved_content));
        }
    }


    @Override
    public void initListeners() {
        // Tapping OK calls finish, which in turn leads to the broadcast in onDestroy.
        okButton.setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        finish();
    }

    @Override
    public BasePresenter2 createPresenter() {
        return null;
    }
}
