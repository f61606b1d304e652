/*
 * Hosts RecommendFragment as a child fragment inside a plain FrameLayout.
 */
package com.hd.wallpaper.backgrounds.wallpaper.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;

/** 壁纸主页：承载壁纸推荐流 */
public class WallpaperFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A generated id gives the child transaction a container to replace into.
        root.setId(View.generateViewId());
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // On recreation the child fragment manager restores the existing child, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the commit go through even after state has been saved.
            getChildFragmentManager().beginTransaction()
                    .replace(view.getId(), new RecommendFragment())
                    .commitAllowingStateLoss();
        }
    }
}
