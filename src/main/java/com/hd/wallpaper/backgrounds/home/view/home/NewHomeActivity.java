/*
 * Main screen with a non-swipeable pager driven by a bottom navigation bar, an exit confirmation
 * on back, and an optional entry that returns through DeepLinkManager. initView builds both the
 * pages and the menu from hasWallpaperTab, which initBundle sets to false, so only the home page
 * exists and the wallpaper item is removed. Selecting a tab, by tap or through the "integer" extra
 * of a new intent, moves the pager and uploads a home_tab_click event. onCreate updates the ad
 * configuration and creates an ad strategy whenever PurchaseManager reports it is not ready.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.deeplink.DeepLinkManager;
import com.hd.wallpaper.backgrounds.deeplink.DeepLinkState;
import com.hd.wallpaper.backgrounds.home.presenter.home.NewHomePresenterContract;
import com.hd.wallpaper.backgrounds.home.widget.NoScrollViewPager;
import com.hd.wallpaper.backgrounds.purchase.framework.PurchaseManager;
import com.hd.wallpaper.backgrounds.toast.TimeTracker;
import com.torvetec.module.ad.AdEntry;
import com.torvetec.module.ad.params.AdParamsFlag;
import com.torvetec.module.common.AppHelper;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.stats.EventReporter;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.statistics.StatisticsEvent.EventBuilder;

import java.util.ArrayList;
import java.util.List;

public class NewHomeActivity extends CommonActivity implements DialogFragmentInterface.OnDialogClickListener {
  /* UI */
  private NoScrollViewPager viewPager;
  private BottomNavigationView bottomNavigation;
  /**
   * Entry view shown only when DeepLinkState reports a deep link type.
   */
  private View       kwaiLayout;

  /**
   * Set to false in initBundle. Both the pager pages and the bottom menu items are built from this
   * flag, so tab ids keep mapping to existing pages.
   */
  private boolean hasWallpaperTab;

  @Override
  public BasePresenter2 createPresenter() {
    // Goes through onAdClosed, which returns null, so this activity has no presenter.
    return onAdClosed();
  }

  public NewHomePresenterContract onAdClosed() {
    return null;
  }

  @Override
  public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
    // NONE means no shared navigation bar is set up, which is why setNavigationBarHelper is empty.
    return INavigationBar.NavigationBarStyle.NONE;
  }

  @Override
  public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {

  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_new_home;
  }

  @Override
  public void initBundle(Bundle savedInstanceState) {
    // 是否需要显示第二个壁纸页面
    hasWallpaperTab = false;
  }

  @Override
  public void initView() {
    viewPager = findViewById(R.id.main_viewpager);
    bottomNavigation = findViewById(R.id.main_bottom_navigation);
    kwaiLayout = findViewById(R.id.linearLayout_kwai);

    // Builds the pager and must run after initBundle has set hasWallpaperTab and before
    // setCurrentItem.
    finishActivity();
    setupBottomNavigation();
    setupKwaiEntrance();
    // Starts on page 0, the home page.
    viewPager.setCurrentItem(0);
  }

  @Override
  public void initListener() {
    bottomNavigation.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
  }

  private boolean onNavigationItemSelected(MenuItem item) {
    int tabId = item.getItemId();

    // Example: navigation_wallpaper maps to page 1, while navigation_home and any other id map to
    // page 0.
    viewPager.setCurrentItem(tabToPageIndex(tabId));

    if (tabId == R.id.navigation_wallpaper) {
      AnalyticsReporter.reportByName("wp_tab_a000");
    }
    reportTabClick(tabId);

    // Returning true lets BottomNavigationView mark the tapped item as selected.
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!PurchaseManager.Companion.isReady()) {
      AdEntry.INSTANCE.updateConfig(
          new AdParamsFlag(
              AppHelper.INSTANCE.isChannelExcluded(),
              AppHelper.INSTANCE.getChannelName()
          )
      );
      AdEntry.INSTANCE.createActivityStrategy(this, null);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Lets an already running home screen switch tabs when it is opened again with a new intent.
    selectTabFromIntent(intent);
  }

  @Override
  public void onBackPressed() {
    // Back never closes the screen directly; it only shows the confirmation dialog.
    showExitDialog();
  }

  /**
   * 显示退出弹窗
   */
  private void showExitDialog() {
    new CommonAlertDialog.Builder()
        .setTitle((CharSequence) getString(R.string.app_exist_confirm_dialog_title))
        .setPositiveButton(getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
        .setNegativeButton(getString(android.R.string.cancel), R.drawable.bg_yellow_ring)
        .show(this, NewHomeActivity.class.getSimpleName());
  }

  @Override
  public void onDialogClick(CommonDialog dialog, View view, int dialogTag) {
    // Only the positive button exits, but every click dismisses the dialog.
    if (view.getId() == R.id.dialog_positive) {
      exitApp();
    }
    dialog.dismiss();
  }

  private void exitApp() {
    // TimeTracker.finish runs before the activity itself finishes.
    TimeTracker.finish();
    this.finish();
  }

  private int tabToPageIndex(int id) {
    if (id == R.id.navigation_home) {
      return 0;
    } else if (id == R.id.navigation_wallpaper) {
      return 1;
    }
    return 0;
  }

  private void reportTabClick(int tabId) {
    // Ids other than the two tabs upload an empty fourth parameter.
    String tabPos = "";

    switch (tabId) {
      case R.id.navigation_home:
        tabPos = "1";
        break;
      case R.id.navigation_wallpaper:
        tabPos = "2";
        break;
    }

    EventReporter.upload(new EventBuilder(this, "home_tab_click").fourthParam(tabPos).build());
  }

  private void selectTabFromIntent(Intent intent) {
    if (intent != null) {
      // A missing extra yields -1, which matches neither id and leaves the tab unchanged.
      int targetTabId = intent.getIntExtra("integer", -1);

      if(targetTabId == R.id.navigation_home || targetTabId == R.id.navigation_wallpaper) {
        // setSelectedItemId invokes the item-selected listener, so the pager moves and a click
        // event is uploaded just as for a tap.
        bottomNavigation.setSelectedItemId(targetTabId);

      }
    }
  }

  private void finishActivity() {
    viewPager.setScroll(false);
    // A limit of 2 keeps both possible pages alive instead of recreating them.
    viewPager.setOffscreenPageLimit(2);

    List<Fragment> fragmentList = new ArrayList<>();
    // Page order must match tabToPageIndex, with home at 0 and wallpaper at 1.
    fragmentList.add(new NewHomeFragment());

    if (hasWallpaperTab) {
      fragmentList.add(new NewHomeWallpaperFragment());
    }

    NewHomePagerAdapter pagerAdapter = new NewHomePagerAdapter(getSupportFragmentManager(),fragmentList);
    viewPager.setAdapter(pagerAdapter);
  }

  private void setupBottomNavigation() {
    // A null tint list keeps the icons' own drawable colors.
    bottomNavigation.setItemIconTintList(null);
    bottomNavigation.setItemTextAppearanceActive(R.style.bottom_selected_text);
    bottomNavigation.setItemTextAppearanceInactive(R.style.bottom_normal_text);

    if (!hasWallpaperTab) {
      // Keeps the menu in step with the pager, which then has no page 1.
      bottomNavigation.getMenu().removeItem(R.id.navigation_wallpaper);
    }
  }

  private void setupKwaiEntrance() {
    kwaiLayout.setVisibility(DeepLinkState.INSTANCE.hasDeepLinkType()? View.VISIBLE : View.GONE);
    // A click hands control back through DeepLinkManager.returnToKwai.
    kwaiLayout.setOnClickListener(this::onRetryClick);
  }

  private void onRetryClick(View v) {
    DeepLinkManager.INSTANCE.returnToKwai(this);
  }
}
