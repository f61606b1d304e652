/*
 * Base activity that adds navigation-bar setup, runtime-permission forwarding, a retry hook on the
 * error view and a toast filter to BaseActivity. initData asks for the overlay window feature when
 * the subclass picks NORMAL_OVERLAY, then passes the support action bar and the style to a new
 * NavigationBarHelper through setNavigationBarHelper; Android only honours a window feature
 * request made before the content view is set. Permission results go to the superclass first, then
 * to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied; both are empty here
 * so subclasses can override them. showErrorView wires the retry button so a tap reaches onRetry.
 */
package com.torvetec.module.common.base.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torvetec.module.common.R;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.util.toast.ToastUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.activity.BaseActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class CommonActivity<P extends BasePresenter2> extends BaseActivity<P> implements INavigationBar, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    private TextView retryView;

    @Override
    public void initData() {
        // getNavigationBarStyle is called twice, here and again when the helper is built. A null
        // style skips the window feature but is still passed to the helper.
        INavigationBar.NavigationBarStyle style = getNavigationBarStyle();
        if (style != null) {
            switch (style) {
                case NORMAL_OVERLAY:
                    supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                    break;
                default:
                    break;
            }
        }
        setNavigationBarHelper(new NavigationBarHelper(this, getSupportActionBar(), getNavigationBarStyle()));
    }

    @Override
    public int getLayoutId() {
        if (isTranslucentStatusBar()) {
            return 0;
        }
        return getResources().getColor(R.color.common_bg_color);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void showErrorView(int errorCode, String errorMessage) {
        super.showErrorView(errorCode, errorMessage);
        // The lookup runs only until tv_retry is found, and later calls reuse the cached view. If
        // the layout has no tv_retry, the field stays null and the lookup repeats on the next
        // error.
        if (retryView == null) {
            retryView = findViewById(R.id.tv_retry);
            if (retryView != null) {
                retryView.setOnClickListener(this::onRetryClick);
            }
        }
    }

    private void onRetryClick(View v) {
        onRetry();
    }

    /**
     * 显示Toast提示
     *
     * @param message 提示信息
     */
    @Override
    public void showToast(String message) {
        // Null or empty messages are dropped so no blank toast appears. Other messages go to
        // ToastUtils with a duration argument of 2000.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        ToastUtils.show(message, 2000);
    }

    public void onRetry() {
        //ignore
    }
}
