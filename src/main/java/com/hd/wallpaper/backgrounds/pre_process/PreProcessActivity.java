/*
 * Sits between splash and home and offers a trial through a purchase page. The close button, back,
 * and the end of the purchase page each call enterHome. That method routes to home through
 * ServiceRouter and finishes this screen, but only on the first call.
 */
package com.hd.wallpaper.backgrounds.pre_process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.hd.wallpaper.backgrounds.account.AccountInfo;
import com.hd.wallpaper.backgrounds.account.AccountManager;
import com.hd.wallpaper.backgrounds.databinding.ActivityPreProcessBinding;
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher.Launcher;
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher.LauncherListener;
import com.torvetec.module.common.router.ServiceRouter;

/**
 * First-run (and excluded-channel) page between the splash and home: it offers the trial through
 * the purchase page, and goes on to home by its close, back or trial button.
 */
public class PreProcessActivity extends AppCompatActivity {

    /**
     * Set by the first enterHome call, so later calls from close, back or the purchase page's end
     * do nothing.
     */
    private boolean enteredHome;

    public static void start2(Activity activity) {
        activity.startActivity(new Intent(activity, PreProcessActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityPreProcessBinding binding = ActivityPreProcessBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.closeImage.setOnClickListener(v -> enterHome());
        binding.tryLayout.setOnClickListener(this::onTryClick);
    }

    private void onTryClick(View view) {
        // With no stored account, the purchase page gets an empty account string.
        AccountInfo account = AccountManager.INSTANCE.loadAccount();
        // Home follows once the purchase page ends, bought or not.
        new Launcher("pre_process", account == null ? "" : account.getUserId(), "1", "2", "0", "2",
                new LauncherListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onStop() {
                        enterHome();
                    }
                }).launch(this);
    }

    /**
     * Back does not call super, so it leads to home instead of only closing this screen.
     */
    @Override
    public void onBackPressed() {
        enterHome();
    }

    private void enterHome() {
        // Guards against a second navigation, for example when close is tapped after the purchase
        // page has already ended.
        if (enteredHome) {
            return;
        }
        enteredHome = true;
        ServiceRouter.navigate("/main", "/newHomeActivity");
        finish();
    }
}
