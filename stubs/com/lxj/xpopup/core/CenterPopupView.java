// Stand-in for the XPopup library: a popup whose layout (getImplLayoutId) sits in the centre.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

public class CenterPopupView extends BasePopupView {
    protected View popupImplView;

    public CenterPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        if (popupImplView == null && getImplLayoutId() != 0) {
            // The layout goes straight into this view, centred, instead of into XPopup's own
            // centre container.
            popupImplView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            LayoutParams params = new LayoutParams(popupImplView.getLayoutParams());
            params.gravity = Gravity.CENTER;
            addView(popupImplView, params);
        }
    }

    public View getPopupImplView() {
        return popupImplView;
    }
}
