/*
 * Process-wide singleton keeping one ordered dialog queue per activity, keyed by the activity's
 * hashCode. The head of a queue is the ordinary dialog on screen or next to show; it stays queued
 * while shown and leaves only through remove, which BaseDialog.onCancel calls, after which the new
 * head is shown. Right-now dialogs are appended and leave the queue as soon as showNext shows
 * them. A separate set of dialog hash codes records cancels that were deferred until the dialog is
 * recreated.
 */
package com.torvetec.module.framework.base.view.widget.dialog;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.torvetec.module.framework.util.log.Logger;

public class DialogManager {
  private static volatile DialogManager instance;
  private final Map<Integer, List<BaseDialog>> dialogQueues;
  private final Set<Integer> dismissedHashes;

  private DialogManager() {
    dialogQueues = new HashMap<>();
    dismissedHashes = new HashSet<>();
  }

  /**
   * Double-checked locking; the volatile field makes the constructed instance visible to other
   * threads.
   */
  public static DialogManager getInstance() {
    if (instance == null) {
      synchronized (DialogManager.class) {
        if (instance == null) {
          instance = new DialogManager();
        }
      }
    }
    return instance;
  }

  /**
   * A null activity maps to key -1, so removeActivity(null) touches only that key.
   */
  private int getActivityKey(FragmentActivity fragmentActivity) {
    if (fragmentActivity == null) return -1;
    return fragmentActivity.hashCode();
  }

  protected void enqueue(FragmentActivity activity, BaseDialog dialogFragment) {
    if (activity == null || dialogFragment == null) {
      Logger.log("BaseDialog",
          "Add dialog fail: activity = " + activity + "; dialog = " + dialogFragment);
      return;
    }
    List<BaseDialog> dialogList = dialogQueues.get(activity.hashCode());
    if (dialogList == null) {
      dialogList = new LinkedList<>();
      dialogQueues.put(getActivityKey(activity), dialogList);
    }
    if (dialogList.size() > 0) {
      // Insert the dialog in the right position.
      if (!dialogFragment.isRightNow()) {
        // Skips dialogs already shown and those with equal or higher priority, keeping the queue
        // in descending priority with ties in arrival order. Example: priorities [0 showing, 5, 3]
        // and a new 4 skip index 0 and 5, stop at 3, insert at 2, giving [0, 5, 4, 3].
        int index = 0;
        for (BaseDialog dialog : dialogList) {
          if (dialog.isShowing() || dialogFragment.priority <= dialog.priority) {
            index++;
            continue;
          }
          break;
        }
        dialogList.add(index, dialogFragment);
        return;
      }
      // Right-now dialogs go to the tail; showNext picks them up wherever they sit.
      dialogList.add(dialogFragment);
    } else {
      // Only an empty queue triggers an immediate show; otherwise the dialog waits for remove or
      // onResumeFragments to call showNext.
      dialogList.add(dialogFragment);
      showNext(activity);
    }
  }

  public void remove(BaseDialog baseDialogFragment) {
    if (baseDialogFragment == null) {
      Logger.log("BaseDialog", "Remove dialog fail: dialog = " + baseDialogFragment);
      return;
    }
    // Looked up by the dialog's current activity. A detached dialog is removed from whichever
    // queue holds it.
    List<BaseDialog> dialogList =
        dialogQueues.get(getActivityKey(baseDialogFragment.getActivity()));
    if (dialogList == null && baseDialogFragment.getActivity() == null) {
      for (List<BaseDialog> queue : dialogQueues.values()) {
        if (queue.remove(baseDialogFragment)) {
          break;
        }
      }
      return;
    }
    if (dialogList != null) {
      dialogList.remove(baseDialogFragment);
      if (!dialogList.isEmpty()) {
        showNext(baseDialogFragment.getActivity());
      }
    }
  }

  public void showNext(FragmentActivity fragmentActivity) {
    if (fragmentActivity == null) {
      Logger.log("BaseDialog", "Show next dialog fail: activity is null.");
      return;
    }
    List<BaseDialog> dialogList = dialogQueues.get(getActivityKey(fragmentActivity));
    if (dialogList == null || dialogList.isEmpty()) {
      String text = dialogList == null ? "dialogList is null." : "dialogList.size() = " + dialogList.size();
      Logger.log("BaseDialog", "Show next dialog fail: " + text);
      return;
    }

    // Always display the first dialog.
    BaseDialog firstDialog = dialogList.get(0);
    // showInOrder2 may refuse, leaving the head queued for a later call.
    if (!firstDialog.isShowing()) {
      firstDialog.showInOrder2(fragmentActivity);
    }

    // Then display the waiting "right now" dialogs; they leave the queue once they are shown.
    Iterator<BaseDialog> it = dialogList.iterator();
    while (it.hasNext()) {
      BaseDialog dialog = it.next();
      if (dialog.isRightNow()) {
        // A right-now head shown just above now reports showing, so it is removed here too; ones
        // that still cannot show stay for the next call.
        if (dialog.isShowing() || dialog.showInOrder2(fragmentActivity)) {
          it.remove();
        }
      }
    }
  }

  public void removeActivity(FragmentActivity fragmentActivity) {
    dialogQueues.remove(getActivityKey(fragmentActivity));
  }

  /**
   * Uses the dialog's hashCode, which BaseDialog also saves in its bundle so a recreated instance
   * can find the mark.
   */
  public void markDismissed(BaseDialog dialog) {
    if (null == dialog) {
      return;
    }
    dismissedHashes.add(dialog.hashCode());
  }

  public boolean isDismissed(int hashcode) {
    return dismissedHashes.contains(hashcode);
  }

  /**
   * Called once BaseDialog.onCreate has applied the mark, so each recorded cancel takes effect
   * only once.
   */
  public void unmarkDismissed(int hashcode) {
    dismissedHashes.remove(hashcode);
  }
}
