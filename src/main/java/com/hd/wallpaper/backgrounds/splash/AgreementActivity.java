/*
 * Shows the consent screen with the service terms and privacy policy as tappable links, and moves
 * on to SplashActivity once the user agrees. Agreeing stores the grant through AgreementStore,
 * raises the application's SDK-init flag and starts the splash with no transition. A small state
 * machine kept in an AtomicInteger goes from WAIT_AB_SUCCESS to WAIT_AB_TIME in onCreate, and
 * three seconds later checkAutoSkipState moves it to WAIT_AB. Tapping disagree or back parks it in
 * USER_OPERATION_IN_WAIT_AB. goToSplash sets AUTO_EXIT, which onResume and tryAutoSkip check so
 * the splash is not started twice.
 */
package com.hd.wallpaper.backgrounds.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.splash.agreement.AgreementStore;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.common.util.UrlUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class AgreementActivity extends AppCompatActivity {

  private static final String TAG = "Agreement";

  private static class AgreementState {
    static final int WAIT_AB_SUCCESS = 0;
    static final int WAIT_AB_TIME = 1;
    static final int WAIT_AB = 2;
    static final int USER_OPERATION_IN_WAIT_AB = 3;
    static final int AUTO_EXIT = 4;
  }

  /**
   * Shared by both link spans in updateDrawState.
   */
  private final int linkColor = Color.parseColor("#76C5FF");

  private final AtomicInteger state = new AtomicInteger(AgreementState.WAIT_AB_SUCCESS);
  private boolean autoSkipEnabled = false;
  /**
   * Kept in a field so onDestroy passes the same Runnable instance to removeCallbacks; a fresh
   * lambda there would not match the posted one.
   */
  private final Runnable autoSkipRunnable = this::checkAutoSkipState;
  /**
   * Last warning toast, held so that a repeated disagree or back tap cancels it before showing the
   * next one, instead of queuing them.
   */
  private Toast toast;
  /**
   * Vertical toast offset in pixels, set in onCreate from 30dp; at a display density of 3.0 it
   * comes to 90.
   */
  private int toastOffset = 0;

  // 3秒延时结束后根据当前状态更新状态或输出日志
  private void checkAutoSkipState() {
    // Only WAIT_AB_TIME advances, to WAIT_AB. WAIT_AB_SUCCESS and WAIT_AB fall through with no
    // effect, and the other two states only log, so a user choice or an exit already under way is
    // never overwritten.
    switch (state.get()) {
      case AgreementState.WAIT_AB_TIME:
        state.set(AgreementState.WAIT_AB);
        break;
      case AgreementState.USER_OPERATION_IN_WAIT_AB:
        LogUtils.e(TAG, "[自动跳过]: AB信息返回, 但当前用户禁用自动跳过");
        break;
      case AgreementState.AUTO_EXIT:
        LogUtils.e(TAG, "[自动跳过]: AB信息返回, 但当前已在进入主界面");
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Window features must be requested before the content view is set, so both the platform and
    // the AppCompat forms are called ahead of super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_agreement);

    TextView tvThank = findViewById(R.id.tv_thank);
    TextView tvAgreement = findViewById(R.id.tv_agreement);
    TextView tvAgree = findViewById(R.id.tv_agree);
    TextView tvDisagree = findViewById(R.id.tv_disagree);

    // The thank-you string is a format pattern into which the app name is substituted.
    tvThank.setText(String.format(getString(R.string.thank_for_use), getString(R.string.flavors_app_name)));
    tvAgreement.setText(buildAgreementText());
    // Without LinkMovementMethod the ClickableSpans from buildAgreementText would draw as links
    // but never receive taps.
    tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    tvAgreement.setOnClickListener(AgreementActivity::onAgreementTextClick);

    tvAgree.setOnClickListener(this::onAgreeClicked);
    tvDisagree.setOnClickListener(this::onDisagreeClicked);

    toastOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

    LogUtils.i(TAG, "[自动跳过]: 3秒后查询AB状态判断是否需要执行自动跳过");
    // The delayed check only advances the state if it is still WAIT_AB_TIME when it runs, so a
    // disagree or back tap within the three seconds stops it from advancing.
    state.set(AgreementState.WAIT_AB_TIME);
    HandlerUtils.postDelayed(autoSkipRunnable, 3000L);

    HandlerUtils.post(this, AgreementActivity::trackPrivacyShow);
  }

  private void onAgreeClicked(View view) {
    // Consent is stored and the SDK flag raised before navigating; in privacy_cli the value 1
    // marks agree and 2 marks disagree.
    agreePrivacy();
    goToSplash();
    AnalyticsReporter.reportWithValue("privacy_cli", 1);
  }

  private void onDisagreeClicked(View view) {
    disableAutoSkip();
    AnalyticsReporter.reportWithValue("privacy_cli", 2);
  }

  private static void onAgreementTextClick(View unused) {
    // 文本本身的点击不做处理, 链接由 ClickableSpan 处理
  }

  private static void trackPrivacyShow() {
    AnalyticsReporter.reportByName("privacy_show");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 防止重复进入主页面
    if (state.get() == AgreementState.AUTO_EXIT) {
      return;
    }
    tryAutoSkip();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops the pending three-second check so it does not run after the activity is gone.
    HandlerUtils.removeCallbacks(autoSkipRunnable);
  }

  @Override
  public void onBackPressed() {
    // Replaces the default back behaviour: the screen stays open and the user only sees the
    // warning toast.
    disableAutoSkip();
  }

  private SpannableString buildAgreementText() {
    StringBuilder text = new StringBuilder();
    text.append(getString(R.string.agreement_1));

    // Offsets are taken around each append so the spans cover exactly the two link strings. For
    // example, if agreement_1 has 10 characters and the terms text 6, the first span covers [10,
    // 16).
    int userStart = text.length();
    text.append(getString(R.string.user_agreement_cn));
    int userEnd = text.length();

    text.append(getString(R.string.agreement_2));

    int privacyStart = text.length();
    text.append(getString(R.string.privacy_policy_cn));
    int privacyEnd = text.length();

    text.append(getString(R.string.agreement_3));

    ClickableSpan userAgreement = new ClickableSpan() {
      @Override
      public void onClick(@NonNull View view) {
        UrlUtils.openUrl(AgreementActivity.this, "http://resource.wallpaper.example/docs/service.html");
      }

      // Link look: a fixed color and an underline, with any shadow from the TextView paint removed
      // from the link text.
      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(true);
        ds.clearShadowLayer();
      }
    };
    ClickableSpan privacyAgreement = new ClickableSpan() {
      @Override
      public void onClick(@NonNull View view) {
        UrlUtils.openUrl(AgreementActivity.this, "http://resource.wallpaper.example/docs/privacy.html");
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(true);
        ds.clearShadowLayer();
      }
    };

    SpannableString ss = new SpannableString(text.toString());
    ss.setSpan(userAgreement, userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ss.setSpan(privacyAgreement, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return ss;
  }

  private void agreePrivacy() {
    // This persisted grant is what SplashTransferActivity checks on later launches to skip this
    // screen.
    AgreementStore.getInstance(this).setGranted(true);
    TorveTecApplication.isCanInitSdkLiveData.setValue(true);
  }

  private void disableAutoSkip() {
    LogUtils.e(TAG, "[自动跳过]: 用户点击了返回或不同意, 禁用自动跳过");
    // Moving to USER_OPERATION_IN_WAIT_AB makes the pending three-second check log instead of
    // advancing to WAIT_AB.
    state.set(AgreementState.USER_OPERATION_IN_WAIT_AB);
    autoSkipEnabled = false;
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(this, R.string.agreement_disable_warning, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, toastOffset);
    toast.show();
  }

  private void tryAutoSkip() {
    // Three guards in order: auto skip switched on, no exit already started, and the activity
    // resumed. When the activity is not resumed, the skip is left for onResume to try again.
    if (!autoSkipEnabled) {
      return;
    }
    if (state.get() == AgreementState.AUTO_EXIT) {
      LogUtils.e(TAG, "[自动跳过]: 当前正在进入主界面");
      return;
    }
    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
      LogUtils.e(TAG, "[自动跳过]: 当前状态不为Resume, 等待返回前台后自动跳过");
      return;
    }
    LogUtils.i(TAG, "[自动跳过]: 执行自动跳过");
    goToSplash();
    AnalyticsReporter.reportByName("privacy_skip");
  }

  private void goToSplash() {
    // AUTO_EXIT is set first so that onResume and tryAutoSkip see the exit as started and do not
    // launch a second splash.
    state.set(AgreementState.AUTO_EXIT);
    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
    // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getApplicationContext().startActivity(intent);
    finish();
    // Called after finish to suppress the closing animation.
    overridePendingTransition(0, 0);
  }
}
