/*
 * Lists the user's liked wallpapers in a three-column grid and opens the detail page at the tapped
 * one. onCreate puts the grid inside the layout's MultiStateLayout. Each onResume loads the
 * wallpapers again through WallpaperFiles, and showWallpapers copies them into the wallpapers list
 * that LikeAdapter reads. An empty result hides the grid and inflates an empty view next to it; a
 * non-empty result shows the grid and removes that view.
 */
package com.hd.wallpaper.backgrounds.mylike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.torvetec.module.common.base.model.bean.WallpaperBean;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 我喜欢的壁纸，点开进入详情页
 */
public class MyLikeActivity extends AppCompatActivity {
    /**
     * Backing list of LikeAdapter; only showWallpapers replaces its contents, and the adapter just
     * reads or copies it.
     */
    private final ArrayList<WallpaperBean> wallpapers = new ArrayList<>();
    private MultiStateLayout stateLayout;
    private RecyclerView list;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyLikeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylike);
        // The layout's root child is taken as the MultiStateLayout; the grid is added into it so
        // the empty view can sit beside the grid.
        stateLayout = (MultiStateLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new LikeAdapter());
        stateLayout.addView(list);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume keeps the grid in step with the files whenever the page comes
        // back to the front. In this single-result subscribe form, data is null on error, which
        // showWallpapers treats as an empty list.
        WallpaperFiles.loadWallpapers(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data, e) -> showWallpapers(data));
    }

    private void showWallpapers(List<WallpaperBean> data) {
        wallpapers.clear();
        if (data != null) {
            wallpapers.addAll(data);
        }
        list.getAdapter().notifyDataSetChanged();
        if (wallpapers.isEmpty()) {
            list.setVisibility(ViewGroup.GONE);
            // Fewer than two children is taken to mean the empty view is not there yet; the check
            // stops repeated empty results from stacking more empty views.
            if (stateLayout.getChildCount() < 2) {
                LayoutInflater.from(this).inflate(R.layout.activity_mylike_empty, stateLayout, true);
            }
        } else {
            list.setVisibility(ViewGroup.VISIBLE);
            // Index 1 is the empty view appended after the grid above.
            if (stateLayout.getChildCount() > 1) {
                stateLayout.removeViewAt(1);
            }
        }
    }

    private class LikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cells are a third of the screen wide and 16:9 tall, so a 1080 px wide screen gives
            // 360 × 640 px cells.
            int width = parent.getResources().getDisplayMetrics().widthPixels / 3;
            image.setLayoutParams(new RecyclerView.LayoutParams(width, width * 16 / 9));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The preview address is built from the cell width set in onCreateViewHolder.
            ImageLoader.with(holder.itemView.getContext())
                    .load(WallpaperFiles.getPreviewUrl(wallpapers.get(position).getPreview(), holder.itemView.getLayoutParams().width))
                    .placeholder(R.mipmap.wallpaper_placehold)
                    .into((ImageView) holder.itemView);
            // The detail page gets a copy of the list, so a later reload that clears wallpapers
            // leaves it untouched.
            holder.itemView.setOnClickListener(v ->
                    WallPaperDetialActivity.startFromWallpapers(MyLikeActivity.this, new ArrayList<>(wallpapers), position, 0));
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }
    }
}
