/*
 * Hosts a single fragment whose class name arrives in the "fragment_class" intent extra, with the
 * "title" extra shown in the navigation bar. initBundle checks the name by reflection and finishes
 * the activity unless it names a Fragment subclass. onCreate then builds a full-screen FrameLayout
 * with id 4081 and adds the fragment, tagged with its simple class name. When the hosted fragment
 * is a RecommendFragment, a handler reports "wp_f000" 700 ms after each resume, and pause or
 * destroy cancels the pending report.
 */
package com.hd.wallpaper.backgrounds.home.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.framework.base.presenter.BasePresenter2;

/**
 * Description: 用来创建fragment的activity
 */

public class ContainerActivity extends CommonActivity {
  /**
   * Set only by initBundle, and only to a Fragment subclass named by the "fragment_class" extra. It
   * stays null whenever the activity is finishing.
   */
  private Class<? extends Fragment> fragmentClass;
  /**
   * Read from the "title" extra only after the class check passes; it is null if the extra is
   * absent.
   */
  private String title;

  /**
   * handler and reportRunnable are created together only for a RecommendFragment, so every
   * lifecycle method checks both for null first.
   */
  private Handler      handler;
  private Runnable     reportRunnable;

  @Override
  public int getLayoutId() { return 0; }

  @Override
  public BasePresenter2 createPresenter() {
    return null;
  }

  @Override
  public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
    return INavigationBar.NavigationBarStyle.NORMAL;
  }

  @Override
  public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {
    // Skips touching views when the activity is already finishing, as it is after initBundle
    // rejects the extra.
    if (isFinishing()){
      return;
    }
    // The left button closes the activity through onRetryClick.
    navigationBarHelper.getLeftButton().setOnClickListener(this::onRetryClick);
    navigationBarHelper.getLeftTitle().setText(title);
  }

  private void onRetryClick(View v) {
    finish();
  }

  @Override
  public void initListener() {

  }

  @Override
  public void initBundle(Bundle savedInstanceState) {
    String fragmentClassName = getIntent().getStringExtra("fragment_class");
    if (!TextUtils.isEmpty(fragmentClassName)) {
      try {
        Class<Fragment> fragmentType = Fragment.class;
        Class<?> clz = Class.forName(fragmentClassName);
        // Example: "java.lang.String" loads but is not assignable to Fragment, so it falls through
        // to finish(); an unknown name is caught and ends the same way.
        if (fragmentType.isAssignableFrom(clz)) {
          fragmentClass = (Class<? extends Fragment>)clz;
          title = getIntent().getStringExtra("title");
          return;
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
    // 必须是个Fragment
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // fragmentClass is null whenever the activity is finishing, so stopping here keeps the code
    // below from dereferencing it.
    if (isFinishing()){
      return;
    }
    FrameLayout frameLayout = new FrameLayout(this);
    // The same id 4081 is the container id passed to ft.add below.
    frameLayout.setId(4081);
    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    setContentView(frameLayout);

    Fragment fragment = null;
    try {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      if (savedInstanceState == null) {
        fragment = fragmentClass.newInstance();
      } else {
        // After recreation the manager may already hold a fragment under this tag; that instance
        // is removed and then added back in the same transaction instead of building a second one.
        fragment = fm.findFragmentByTag(fragmentClass.getSimpleName());
        if (fragment != null) {
          ft.remove(fragment);
        } else {
          fragment = fragmentClass.newInstance();
        }
      }
      ft.add(4081, fragment, fragmentClass.getSimpleName());
      ft.commit();
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, such as newInstance on a class without a public no-arg constructor, closes
      // the activity.
      finish();
    }

    if (fragment instanceof RecommendFragment) {
      handler = new Handler(Looper.myLooper());
      reportRunnable = this::onAdClosed;
    }
  }

  private void onAdClosed() {
    Lifecycle.State state = getLifecycle().getCurrentState();
    // The delayed post can fire as the activity leaves the foreground; this check reports only
    // while it is resumed.
    if (state.isAtLeast(Lifecycle.State.RESUMED)){
      AnalyticsReporter.reportByName("wp_f000");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (handler != null && reportRunnable != null){
      handler.removeCallbacks(reportRunnable);
    }
    handler = null;
    reportRunnable = null;
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (handler != null && reportRunnable != null){
      handler.removeCallbacks(reportRunnable);
      // Removing first keeps at most one report pending when onResume runs repeatedly.
      handler.postDelayed(reportRunnable, 700L);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (handler != null && reportRunnable != null){
      handler.removeCallbacks(reportRunnable);
    }
  }


  @Override
  public void initView() {

  }
}
