package com.torvetec.module.common.dialog;

import android.view.View;

/**
 * Callbacks of the common dialogs. A dialog without its own listener reports to its host
 * fragment or activity when that implements the listener.
 */
public interface DialogFragmentInterface {

    interface OnDialogClickListener {
        /**
         * @param which the dialog's code for the click: the alert dialog's type, or the action id
         *              of a list dialog's entry
         */
        void onDialogClick(CommonDialog dialog, View view, int which);

        default void onDialogDismissed() {
        }
    }
}
