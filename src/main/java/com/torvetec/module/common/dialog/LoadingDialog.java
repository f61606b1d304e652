/*
 * Shows a RefreshingView on a transparent dialog window. Its animation is switched on in onStart
 * and off in onStop, so it runs only while the dialog is started.
 */
package com.torvetec.module.common.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvetec.module.common.R;
import com.torvetec.module.common.widget.RefreshingView;

/**
 * Spinner with the "loading" text over the screen while work runs.
 */
public class LoadingDialog extends CommonDialog {
    private RefreshingView refreshingView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The transparent window background leaves only the loading layout visible, without the
        // default dialog frame.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.common_loading_layout, container, false);
        // The view is kept in a field because onStart and onStop, which run after onCreateView,
        // switch its animation.
        refreshingView = view.findViewById(R.id.common_loading_layout_rv_loading);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshingView.setRefreshAnimate(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The animation stops whenever the dialog stops and starts again on the next onStart.
        refreshingView.setRefreshAnimate(false);
    }
}
