/*
 * Builds the "More" settings tab, where each row opens a screen, a web page, a dialog, the store
 * listing or an ad SDK start-up. initView wires a shared click listener to every known row id and
 * writes the app name and version into the footer. onClick then dispatches on the clicked view's
 * id. The presenter can call setUpdateRedPointVisible and setMyLikeVisible once rootView exists,
 * since both look up rows in it.
 */
package com.hd.wallpaper.backgrounds.home.view.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.presenter.MorePresenter;
import com.hd.wallpaper.backgrounds.home.view.more.dialog.ContactUsDialog;
import com.hd.wallpaper.backgrounds.mylike.MyLikeActivity;
import com.hd.wallpaper.backgrounds.toast.StoreUtils;
import com.hd.wallpaper.backgrounds.version.VersionChecker;
import com.torvetec.module.ad.AdEntry;
import com.torvetec.module.common.base.fragment.CommonFragment;
import com.torvetec.module.common.util.UrlUtils;

import java.util.Locale;

/**
 * “更多”页面
 */
public class MoreFragment extends CommonFragment implements View.OnClickListener {

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        // All rows share this fragment as their listener, so onClick must cover any id bound here.
        bindClickListener(R.id.more_privacy_policy);
        bindClickListener(R.id.more_term_of_use);
        bindClickListener(R.id.more_feedback);
        bindClickListener(R.id.more_help);
        bindClickListener(R.id.more_rating);
        bindClickListener(R.id.more_check_for_update);
        bindClickListener(R.id.more_my_like);
        // These two rows start the two ad SDKs from the AdEntry singleton.
        bindClickListener(R.id.more_ad_test_gm);
        bindClickListener(R.id.more_ad_test_topon);
        loadExtras();
        // The NullPointerException catch also covers a missing version TextView or a null
        // versionName being read, so a bad footer never stops the view from initialising.
        try {
            final Context context = requireContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            String appName = context.getString(R.string.flavors_app_name);
            // For example, app name "Wallpapers" and versionName "2.0" give "Wallpapers 2.0".
            String versionText = String.format(Locale.US, "%s %s", appName, versionName);
            TextView tvVersion = rootView.findViewById(R.id.tv_version);
            tvVersion.setText(versionText);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void loadExtras() {
    }

    @Override
    public void initBundle(Bundle arguments) {
    }

    @NonNull
    @Override
    public MorePresenter createPresenter() {
        return new MorePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // Clicks that arrive after the fragment has detached from its activity are dropped,
        // because every branch needs the activity.
        if (activity == null) {
            return;
        }
        // Ids that match no case do nothing.
        switch (v.getId()) {
            case R.id.more_privacy_policy:
                // 隐私政策
                UrlUtils.openUrl(activity, "http://resource.company.example/wallpaper/privacy.html");
                break;
            case R.id.more_term_of_use:
                // 使用条款
                UrlUtils.openUrl(activity, "http://resource.company.example/wallpaper/service.html");
                break;
            case R.id.more_feedback:
                // 联系我们
                ContactUsDialog contactUsDialog = new ContactUsDialog(activity);
                contactUsDialog.showDialog();
                break;

            case R.id.more_check_for_update:
                // 检查更新
                VersionChecker.check(activity, "2");
                break;

            case R.id.more_rating:
                // 去评分
                String url = "market://details?id=com.hd.wallpaper.backgrounds";
                String webUrl = "https://play.google.com/store/apps/details?id=com.hd.wallpaper.backgrounds";
                // Both a market-scheme link and an https store page address are handed to the
                // helper.
                StoreUtils.openStoreOrBrowser(activity, url, webUrl);
                break;

            case R.id.more_help:
                // 帮助与支持
                Intent intent = new Intent(activity, HelpAndSupportActivity.class);
                // Started from the fragment, so the fragment's own startActivity is used rather
                // than the activity's.
                startActivity(intent);
                break;

            case R.id.more_my_like:
                // 我喜欢的
                MyLikeActivity.start(activity);
                break;
            case R.id.more_ad_test_gm:
                AdEntry.INSTANCE.initGroMore(activity);
                break;
            case R.id.more_ad_test_topon:
                AdEntry.INSTANCE.initTopOn(activity);
                break;
        }
    }

    /**
     * 设置是否显示[版本更新]的红点
     *
     * @param visible 是否显示
     */
    public void setUpdateRedPointVisible(boolean visible) {
        LogUtils.i("MoreFragment", "是否显示'版本更新'圆点 : " + visible);
        // Requires rootView to be set and the row with this id to be a SettingItemLayout; any
        // other view type throws a ClassCastException.
        SettingItemLayout item = rootView.findViewById(R.id.more_check_for_update);
        item.showRedPoint(visible);
    }

    /**
     * 输出是否显示'我喜欢的'选项的日志
     *
     * @param visible 是否显示
     */
    public void setMyLikeVisible(boolean visible) {
        LogUtils.i("MoreFragment", "是否显示'我喜欢的'选项 : " + visible);
        SettingItemLayout item = rootView.findViewById(R.id.more_my_like);
    }

    private void bindClickListener(@IdRes int id) {
        // Does nothing if the view hierarchy is not built yet or the layout lacks the id, so the
        // call can never fail.
        if (rootView != null) {
            View view = rootView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }
}
