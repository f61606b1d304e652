/*
 * Base activity that builds its window from overridable flags, runs a presenter and routes
 * multi-state and dialog calls to shared helpers. onCreate applies full-screen window flags first,
 * then calls ViewInitializer, sets the content view through StatusBarUtil unless full screen,
 * applies immersive flags and starts any presenter already set. The show* methods forward to a
 * MultiStateLayout2 given through setMultiStateLayout. Dialogs queued for this activity in
 * DialogManager are retried when fragments resume, and the queue is dropped on destroy.
 */
package com.torvetec.module.framework.base.view.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.ViewInitializer;
import com.torvetec.module.framework.base.view.widget.dialog.DialogManager;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout2;
import com.torvetec.module.framework.util.StatusBarUtil;
import com.torvetec.module.framework.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity<P extends BasePresenter2>
    extends AppCompatActivity
    implements ActivityView<P> {
  protected Context context;
  protected P presenter;
  private MultiStateLayout2 multiStateLayout;
  /**
   * Static list holding each instance from the end of onCreate until onDestroy removes it.
   */
  private static final List<BaseActivity> activities = new ArrayList<>();

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    // Must run before any content view is set, because requestWindowFeature is rejected once
    // content exists; that is why it precedes ViewInitializer and finishActivity.
    onAdClosed();
    ViewInitializer.initActivity(this, savedInstanceState);
    finishActivity();
    setImmersiveMode();
    // Only a presenter assigned by this point, for example through setPresenter during
    // initialization, is started; one set later is not started here.
    if (null != presenter) {
      presenter.start();
    }
    activities.add(this);
  }

  public void setPresenter(P presenter) {
    this.presenter = presenter;
  }

  private void onAdClosed() {
    if (isFullScreen()) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  private void finishActivity() {
    if (!isFullScreen()) {
      StatusBarUtil.setContentView(this, getLayoutId(), isTranslucentStatusBar());
    }
  }

  protected void setImmersiveMode() {
    // Flags apply when either isImmersiveMode or isFullScreen is true, and only on API 19 and up;
    // OR-ing keeps the visibility bits already set.
    if ((isImmersiveMode() || isFullScreen()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      View decorView = getWindow().getDecorView();
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Sets the flags again each time the window regains focus.
    if (hasFocus) setImmersiveMode();
  }

  @Override public void setMultiStateLayout(MultiStateLayout2 multiStateLayout) {
    this.multiStateLayout = multiStateLayout;
  }

  /**
   * Each show* method needs setMultiStateLayout to have been called first; without a layout it
   * only logs and returns.
   */
  public void showContent() {
    if (multiStateLayout == null) {
      Logger.log("BaseView", "mMultiStateLayout is null.");
      return;
    }
    multiStateLayout.switchState(4);
  }

  @Override public void showEmptyView() {
    if (multiStateLayout == null) {
      Logger.log("BaseView", "mMultiStateLayout is null.");
      return;
    }
    multiStateLayout.switchState(2);
  }

  @Override public void showErrorView(int errorCode, String msg) {
    Logger.log("BaseView", "errorCode = " + errorCode + "; reason = " + msg);
    if (multiStateLayout == null) {
      Logger.log("BaseView", "mMultiStateLayout is null.");
      return;
    }
    multiStateLayout.switchState(3);
  }

  public void showLoading() {
    if (multiStateLayout == null) {
      Logger.log("BaseView", "mMultiStateLayout is null.");
      return;
    }
    multiStateLayout.switchState(1);
  }

  @Override protected void onResumeFragments() {
    super.onResumeFragments();
    // Retries queued dialogs once fragments have resumed, since BaseDialog refuses to show while
    // the fragment manager's state is saved.
    DialogManager.getInstance().showNext(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Destroying and nulling the presenter releases it with the activity; the dialog queue keyed
    // to this activity is then discarded as well.
    activities.remove(this);
    if (null != presenter) {
      presenter.destroy();
      presenter = null;
    }
    DialogManager.getInstance().removeActivity(this);
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only request code 1 << 10 (1024) is forwarded, always with false as the first argument;
    // other codes get only the default handling.
    if (1 << 10 == requestCode) {
      onPermissionsResult(false, permissions, grantResults);
    }
  }

  /**
   * Empty hook for subclasses, reached only from onRequestPermissionsResult.
   */
  protected void onPermissionsResult(boolean b, String[] permissions, int[] grantResults) {

  }

  /**
   * Defaults to false; subclasses override this and the two flags below, which onCreate reads
   * before setting up the window.
   */
  public boolean isTranslucentStatusBar() {
    return false;
  }

  /**
   * Passed to StatusBarUtil in onCreate; not used there when isFullScreen is true.
   */
  public abstract @LayoutRes int getLayoutId();

  public boolean isImmersiveMode() {
    return false;
  }

  public boolean isFullScreen() {
    return false;
  }
}
