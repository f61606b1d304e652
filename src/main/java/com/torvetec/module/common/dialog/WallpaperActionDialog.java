/*
 * Builds a bottom-anchored action sheet whose buttons map to action ids through the ACTIONS table.
 * Each button passes its id to dispatchClick, and the listener given to open receives it. A
 * boolean argument switches between two modes: the video-download entry alone, or the home, lock,
 * both and save entries. The window is styled in onStart, once the dialog exists.
 */
package com.torvetec.module.common.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torvetec.module.common.R;

/**
 * Bottom panel of what to do with a wallpaper. Each entry reports its action id to the listener,
 * which closes the panel; cancel just closes it.
 */
public class WallpaperActionDialog extends CommonDialog {
    public static final int ACTION_SAVE = 23;
    public static final int ACTION_SAVE_VIDEO = 24;
    public static final int ACTION_SET_BOTH = 25;
    public static final int ACTION_SET_LIVE = 26;
    public static final int ACTION_SET_LOCK = 27;
    public static final int ACTION_SET_HOME = 28;

    private static final String KEY_SHOW_VIDEO_DOWNLOAD = "show_video_download";

    /**
     * Pairs of layout view id and action id; every listed view must exist in the inflated layout,
     * or findViewById returns null and onViewCreated throws.
     */
    private static final int[][] ACTIONS = {
            {R.id.wallpaper_action_save, ACTION_SAVE},
            {R.id.wallpaper_action_save_video, ACTION_SAVE_VIDEO},
            {R.id.wallpaper_action_set_both, ACTION_SET_BOTH},
            {R.id.wallpaper_action_set_live, ACTION_SET_LIVE},
            {R.id.wallpaper_action_set_lock, ACTION_SET_LOCK},
            {R.id.wallpaper_action_set_home, ACTION_SET_HOME},
    };

    public WallpaperActionDialog setShowVideoDownload(boolean show) {
        // Reuses the existing Bundle so keys already set are kept, and returns this for chaining.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putBoolean(KEY_SHOW_VIDEO_DOWNLOAD, show);
        setArguments(args);
        return this;
    }

    public void open(FragmentActivity activity, DialogFragmentInterface.OnDialogClickListener listener, String tag) {
        // The listener is set before show so it is in place when the first click arrives.
        setOnDialogClickListener(listener);
        show(activity, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wallpaper_action, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int[] action : ACTIONS) {
            // Copied into a local so each lambda captures its own action id.
            final int id = action[1];
            view.findViewById(action[0]).setOnClickListener(v -> dispatchClick(v, id));
        }
        // Missing arguments count as false, which gives the non-video mode.
        boolean showVideo = getArguments() != null && getArguments().getBoolean(KEY_SHOW_VIDEO_DOWNLOAD);
        view.findViewById(R.id.wallpaper_action_save_video).setVisibility(showVideo ? View.VISIBLE : View.GONE);
        // In video mode these four are hidden. set_live is in neither list, so its visibility
        // stays as the layout defines it.
        for (int id : new int[]{R.id.wallpaper_action_set_home, R.id.wallpaper_action_set_lock,
                R.id.wallpaper_action_set_both, R.id.wallpaper_action_save}) {
            view.findViewById(id).setVisibility(showVideo ? View.GONE : View.VISIBLE);
        }
        view.findViewById(R.id.wallpaper_action_cancel).setOnClickListener(v -> dismissDialog());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // A transparent window background lets the layout's own background show, and bottom
            // gravity with full width and content height places the sheet along the lower edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
