/*
 * Receives ready, config-click and failure events from the mask dialogs; every method defaults to
 * doing nothing.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.view.View;

public interface MaskCallback {

    default void onReady() {

    }

    default void onConfigClick(View v) {
        
    }

    default void onFailed() {
        
    }
}
