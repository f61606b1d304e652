/*
 * Shows a help web page inside a WebView and puts a feedback entry in the navigation bar. The base
 * activity supplies the layout, navigation bar style and lifecycle, and this class only fills in
 * those hooks.
 */
package com.hd.wallpaper.backgrounds.home.view.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.feedback.FeedbackActivity;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.framework.base.presenter.BasePresenter2;

/**
 * 帮助与支持
 */
public class HelpAndSupportActivity extends CommonActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_and_support;
    }

    @Override
    public void initListener() {

    }

    @Override
    public BasePresenter2 createPresenter() {
        // No presenter is created, because the screen has no logic beyond the web page and the
        // feedback entry.
        return null;
    }

    @Override
    public void initBundle(Bundle arguments) {

    }

    @NonNull
    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper helper) {
        helper.setRightIcon(R.drawable.btn_feedback);
        helper.setRightTitle(getString(R.string.feedback_title));
        // Only the right title view gets the click listener here; a static method reference is
        // enough because the handler takes its context from the clicked view.
        helper.getRightTitle().setOnClickListener(HelpAndSupportActivity::onRetryClick);
    }

    private static void onRetryClick(View view) {
        // Opens the feedback screen with the clicked view's context, so no activity reference is
        // held.
        FeedbackActivity.start(view.getContext());
    }

    @Override
    public void initView() {
        WebView webView = findViewById(R.id.help_and_support_webView);

        // The fixed help page is loaded again each time the view is initialised.
        webView.loadUrl("http://resource.cdn.company.example/Company/Help.html");
    }
}
