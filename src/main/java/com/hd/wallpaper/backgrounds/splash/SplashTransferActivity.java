/*
 * Router activity with no UI. When AgreementStore already holds the user's consent, it raises the
 * SDK-init flag and opens SplashActivity; otherwise it opens AgreementActivity. It finishes itself
 * in both cases.
 */
package com.hd.wallpaper.backgrounds.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.splash.agreement.AgreementStore;
import com.torvetec.module.framework.util.log.Logger;

// 用于决策进入 隐私弹框 或者 Splash启动页
public class SplashTransferActivity extends Activity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log("SplashTag","SplashTransferActivity onCreate");

    if (AgreementStore.getInstance(this).isGranted()) {
      enableSdkInit();
      openSplash();
    } else {
      openAgreement();
    }
  }

  private void openAgreement() {
    startAndFinish(AgreementActivity.class);
  }

  private void openSplash() {
    startAndFinish(SplashActivity.class);
  }

  private void enableSdkInit() {
    TorveTecApplication.isCanInitSdkLiveData.setValue(true);
  }

  private void startAndFinish(Class<? extends Activity> activity) {
    startActivity(new Intent(this, activity));
    finish();
    // Called after finish to suppress the transition, so the hop through this activity is not
    // visible.
    overridePendingTransition(0, 0);
  }
}
