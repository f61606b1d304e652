/*
 * A headless fragment, kept under a fixed tag on a FragmentActivity, that passes onActivityResult
 * to a listener it holds weakly. Callers get it through getOrCreate, set a listener, and start
 * activities from it so results come back here.
 */
package com.hd.wallpaper.backgrounds.other;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

public class MaskFragment extends Fragment {
    /**
     * Weak reference, so the fragment does not keep the listener alive; once the listener is
     * collected, results are dropped without error.
     */
    private WeakReference<ActivityResultListener> mListener;
    private static final String TAG = "com.hd.wallpaper.backgrounds.other.MaskFragment";

    public static MaskFragment getOrCreate(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment target = manager.findFragmentByTag(TAG);
        if (target == null) {
            MaskFragment fragment = new MaskFragment();
            // commitAllowingStateLoss allows adding after state is saved, and
            // executePendingTransactions attaches the fragment before it is returned.
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
            return fragment;
        } else {
            MaskFragment fragment = (MaskFragment) target;
            // A detached fragment found by tag is reattached so it can receive results again.
            if (fragment.isDetached()) {
                manager.beginTransaction().attach(fragment).commit();
                manager.executePendingTransactions();
            }
            return fragment;
        }
    }


    public void setListener(ActivityResultListener listener) {
        if (listener != null) {
            this.mListener = new WeakReference<>(listener);
        } else {
            // Passing null clears the listener, so later results are ignored.
            mListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mListener != null) {
            ActivityResultListener listener = mListener.get();
            if (listener != null) {
                listener.onResult(requestCode, resultCode, data);
            }
        }
    }

    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
