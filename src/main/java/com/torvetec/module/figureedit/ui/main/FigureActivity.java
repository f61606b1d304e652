/*
 * Hosts FigureFragment and closes itself on back or on the left bar button, reporting
 * cut_list_back. It also handles editor results for request code 502. When the intent's
 * auto_enter_to extra is 4, it skips the list, opens EditActivity with the uri_image extra and
 * finishes at once. unlockAllowed, read from IUnlock.canUnlock(3), decides whether result code 11
 * closes the page.
 */
package com.torvetec.module.figureedit.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.util.ClickUtils;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.framework.base.presenter.BasePresenter2;

public class FigureActivity extends CommonActivity<BasePresenter2> {

    /*
       是否允许解锁，为true时编辑页返回解锁结果后直接关闭此页面
    */
    private boolean unlockAllowed = false;

    @Override
    public BasePresenter2 createPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {
        navigationBarHelper.setLeftTitle(getString(R.string.figure_background));
        // The left bar button closes the page like back does, and ClickUtils drops repeated
        // clicks.
        navigationBarHelper.getLeftButton().setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View v) {
        if (ClickUtils.isClickAllowed()) {
            exitActivity(true);
        }
    }

    @Override
    public void initBundle(Bundle savedInstanceState) {
        // Read only by onActivityResult.
        unlockAllowed = ServiceRouter.getService(IUnlock.class).canUnlock(3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment and its list event are skipped when onAdClosed has already routed straight
        // to the editor.
        if (!onAdClosed()) {
            showFigureFragment(savedInstanceState);
            // Posted so the cut_list_f000 report runs after onCreate returns; it only reports and
            // does not finish anything.
            HandlerUtils.post(this, FigureActivity::finishActivity);
        }
    }

    private static void finishActivity() {
        AnalyticsReporter.reportByName("cut_list_f000");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 always closes the page and 11 closes it only when unlockAllowed; other codes
        // keep it open. No back event is reported on these paths.
        if (requestCode == 502) {
            if (resultCode == 10) {
                exitActivity(false);
            } else if (resultCode == 11) {
                if (unlockAllowed) {
                    exitActivity(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitActivity(true);
    }

    private boolean onAdClosed() {
        // Defaults to -1 when the extra is absent, which takes the normal list path.
        int enterTo = getIntent().getIntExtra("auto_enter_to", -1);
        if (enterTo != 4) {
            return false;
        }

        Parcelable uri = getIntent().getParcelableExtra("uri_image");
        // A missing or non-Uri extra only shows a toast. Either way the activity finishes and
        // returns true, so no fragment is created.
        if (uri instanceof Uri) {
            openEditor((Uri) uri, -1);
        } else {
            showToast(getString(R.string.unknown_uri));
        }

        exitActivity(false);
        return true;
    }

    private void showFigureFragment(Bundle savedInstanceState) {
        String tag = FigureFragment.class.getSimpleName();
        FragmentManager fm = this.getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the fragment, so it is shown
        // or attached again instead of adding a second one under the same tag. If no fragment is
        // found, it falls through and creates one.
        if (savedInstanceState != null) {
            Fragment lastFragment = fm.findFragmentByTag(tag);
            if (lastFragment != null) {
                FragmentTransaction mTransaction = fm.beginTransaction();
                if (lastFragment.isHidden()) {
                    mTransaction.show(lastFragment);
                } else if (lastFragment.isDetached()) {
                    mTransaction.attach(lastFragment);
                }
                mTransaction.commit();
                return;
            }
        }

        Fragment f;
        try {
            f = new FigureFragment();
            Bundle args = new Bundle();
            args.putBoolean("bool", true);
            f.setArguments(args);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main_container, f, tag);
        ft.commit();
    }

    public void openEditor(Uri uri, int countTag) {
        EditActivity.startEditor(this, uri, true, countTag);
    }

    private void exitActivity(boolean reportEvent) {
        // Only the back key and the left button pass true.
        if (reportEvent) {
            AnalyticsReporter.reportByName("cut_list_back");
        }

        finish();
    }
}
