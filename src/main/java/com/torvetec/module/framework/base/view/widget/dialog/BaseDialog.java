/*
 * DialogFragment whose display is coordinated through DialogManager: it shows at once when the
 * activity's fragment state allows, otherwise it is queued. The inherited show and dismiss methods
 * throw, so callers use showRightNow2, showInOrder2 and cancel2, which reach the super versions. A
 * cancel requested while state is saved is recorded by hash code in DialogManager, carried across
 * recreation in the saved bundle, and applied on the next onResume. onCancel clears the showing
 * flag and removes the dialog from its queue, which lets the next dialog show.
 */
package com.torvetec.module.framework.base.view.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvetec.module.framework.util.log.Logger;

public class BaseDialog extends DialogFragment {
  private DialogInterface.OnCancelListener cancelListener;
  private String tag = "baseDialog";

  /**
   * Higher values sit nearer the queue head; Integer.MIN_VALUE marks a right-now dialog.
   */
  protected int priority = 0;

  /**
   * Set on show and on attach, cleared only in onCancel; DialogManager reads it to skip or drop
   * dialogs already on screen.
   */
  private boolean showing = false;
  private boolean cancelled = false;

  public void setTag(String tag) {
    this.tag = tag;
  }

  private boolean canShow(FragmentActivity fragmentActivity) {
    if (showing) {
      Logger.log("BaseDialog", "Can not show dialog: dialog is showing.");
      return false;
    }
    if (fragmentActivity == null) {
      Logger.log("BaseDialog", "Can not show dialog: activity is null.");
      return false;
    }
    // Showing commits a fragment transaction, which throws IllegalStateException once the
    // activity's state is saved, so that case is refused.
    if (fragmentActivity.getSupportFragmentManager().isStateSaved()) {
      Logger.log("BaseDialog",
          "Can not show dialog: activity.getSupportFragmentManager().isStateSaved() = true");
      return false;
    }
    return true;
  }

  public void showRightNow2(FragmentActivity fragmentActivity) {
    // Marks the dialog right-now before trying; if it cannot show yet, DialogManager keeps it
    // queued until a showNext call succeeds.
    priority = Integer.MIN_VALUE;
    if (!canShow(fragmentActivity)) {
      DialogManager.getInstance().enqueue(fragmentActivity, this);
      return;
    }

    showing = true;
    cancelled = false;
    super.show(fragmentActivity.getSupportFragmentManager(), tag);
  }

  /**
   * Returns false with no state change when canShow refuses, so DialogManager leaves the dialog in
   * the queue.
   */
  protected boolean showInOrder2(FragmentActivity fragmentActivity) {
    if (!canShow(fragmentActivity)) {
      return false;
    }

    showing = true;
    cancelled = false;
    super.show(fragmentActivity.getSupportFragmentManager(), tag);
    return true;
  }

  public boolean isShowing() {
    return showing;
  }

  public boolean isRightNow() {
    return priority == Integer.MIN_VALUE;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    showing = true;
  }

  private boolean canCancel() {
    if (getActivity() == null) {
      Logger.log("BaseDialog", "Can not cancel dialog: activity is null.");
      return false;
    }
    if (getActivity().getSupportFragmentManager().isStateSaved()) {
      Logger.log("BaseDialog",
          "Can not cancel dialog: activity.getSupportFragmentManager().isStateSaved() = true");
      return false;
    }
    return true;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fresh instance checks its own hash; a recreated one checks the hash its old instance
    // saved, since the new object has a different hashCode.
    int savedHashcode;
    if (savedInstanceState == null) {
      savedHashcode = this.hashCode();
    } else {
      savedHashcode = savedInstanceState.getInt("saved_fragment_hashcode");
    }
    DialogManager manager = DialogManager.getInstance();
    if (manager.isDismissed(savedHashcode)) {
      cancelled = true;
      manager.unmarkDismissed(savedHashcode);
    }
  }

  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("saved_fragment_hashcode", hashCode());
  }

  @Override public void onResume() {
    super.onResume();
    // Finishes a cancel that was deferred while state was saved, now that dismissing is allowed.
    if (cancelled) {
      super.dismiss();
    }
  }

  /**
   * The flag is set first so that, when dismissing must wait, onResume completes it later;
   * onCancel runs immediately either way, with getDialog() possibly null.
   */
  public void cancel2() {
    cancelled = true;
    if (canCancel()) {
      super.dismiss();
    } else {
      DialogManager.getInstance().markDismissed(this);
    }
    onCancel(getDialog());
  }

  /**
   * These overrides throw so every show and dismiss goes through the methods above, which call the
   * super versions directly.
   */
  @Deprecated @Override public void dismiss() {
    throw new RuntimeException("Please use cancel() instead.");
  }

  @Override @Deprecated public void show(FragmentManager manager, String tag) {
    throw new RuntimeException("Please use showRightNow() or showInOrder() instead.");
  }

  @Deprecated @Override public int show(FragmentTransaction transaction, String tag) {
    throw new RuntimeException("Please use showRightNow() or showInOrder() instead.");
  }

  @Deprecated @Override public void showNow(FragmentManager manager, String tag) {
    throw new RuntimeException("Please use showRightNow() or showInOrder() instead.");
  }

  @Override public void onCancel(DialogInterface dialog) {
    showing = false;
    if (cancelListener != null) {
      cancelListener.onCancel(dialog);
    }
    DialogManager.getInstance().remove(this);
  }
}
