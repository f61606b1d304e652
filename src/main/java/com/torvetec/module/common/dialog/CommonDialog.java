package com.torvetec.module.common.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvetec.module.framework.base.view.widget.dialog.BaseDialog;

/**
 * Base of the app's dialogs: shown at once (or queued by DialogManager until the activity can
 * show it) and closed through dismissDialog or dismiss. Clicks go to the listener set on the
 * dialog, else to the host fragment or activity.
 */
public class CommonDialog extends BaseDialog {
    private DialogFragmentInterface.OnDialogClickListener clickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
    }

    public void show(FragmentActivity activity) {
        show(activity, getClass().getSimpleName());
    }

    public void showDialog(FragmentActivity activity) {
        show(activity);
    }

    public void show(FragmentActivity activity, String tag) {
        if (tag != null) {
            setTag(tag);
        }
        showRightNow2(activity);
    }

    public void dismissDialog() {
        cancel2();
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    public void setOnDialogClickListener(DialogFragmentInterface.OnDialogClickListener listener) {
        clickListener = listener;
    }

    /**
     * Hands a click to the listener. With no listener the dialog just closes.
     */
    protected void dispatchClick(View view, int which) {
        DialogFragmentInterface.OnDialogClickListener listener = findListener();
        if (listener != null) {
            listener.onDialogClick(this, view, which);
        } else {
            dismissDialog();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogFragmentInterface.OnDialogClickListener listener = findListener();
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    private DialogFragmentInterface.OnDialogClickListener findListener() {
        if (clickListener != null) {
            return clickListener;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof DialogFragmentInterface.OnDialogClickListener) {
            return (DialogFragmentInterface.OnDialogClickListener) parent;
        }
        if (getActivity() instanceof DialogFragmentInterface.OnDialogClickListener) {
            return (DialogFragmentInterface.OnDialogClickListener) getActivity();
        }
        return null;
    }
}
