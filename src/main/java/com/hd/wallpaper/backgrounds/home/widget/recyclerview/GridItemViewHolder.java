/*
 * Binds a module's first content item into a grid cell. The constructor sizes the wallpaper image
 * from screen width and column count; bindData loads a preview sized to the column, then sets the
 * new, VIP and video badges and the click listener. The new badge is resolved through a
 * subscription, so each bind stamps itself from bindCount and the callback acts only if no later
 * bind has happened. Three nested factories inflate a layout, pick two or three columns and hand
 * their listener to the holder.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.toast.ScreenUtils;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.framework.util.log.Logger;

import java.util.List;

public class GridItemViewHolder extends OnlineStreamViewHolder<ModuleDataBean> {



    public ImageView wallpaperImage;

    public ImageView newBadge;
    public ImageView videoBadge;
    public ImageView vipBadge;



    /**
     * Column count chosen by the factory; 3 selects the three-column sizing, and any other value
     * selects the two-column sizing.
     */
    private int spanCount = 2;

    /**
     * Counts binds so that a late badge callback from an earlier bind is ignored.
     */
    protected int bindCount;



    /**
     * Sizing runs once per holder, not once per bind, so a recycled holder keeps the height it was
     * created with. itemSize is set here before any bindData reads it.
     */
    public GridItemViewHolder(View itemView, int spanCount) {
        super(itemView);
        this.spanCount = spanCount;
        wallpaperImage = itemView.findViewById(R.id.iv_wallpaper);
        newBadge = itemView.findViewById(R.id.iv_new);
        vipBadge = itemView.findViewById(R.id.iv_vip);
        videoBadge = itemView.findViewById(R.id.iv_video);

        // Item height follows the wallpaper aspect ratio (width / 0.58)
        ViewGroup.LayoutParams layoutParams = wallpaperImage.getLayoutParams();
        if (this.spanCount == 3) {
            // The +0.5f before each int cast rounds positive values to the nearest pixel. Example:
            // if getScreenWidth returns 1080 and dpToPx(40) returns 120, then (1080-120)/3 = 320,
            // so itemSize is 320 and the height is 320.5/0.58 ≈ 553.
            itemSize = (int) ((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(40.0F) )/3+0.5f);
            layoutParams.height = (int) (((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(40.0F) )/3+0.5f)/0.58f+0.5f);
        }else{
            // Example: if getScreenWidth returns 1080 and dpToPx(30) returns 90, itemSize is
            // 990/2 = 495. The height is 495.5/0.58 ≈ 854.
            itemSize = (int) ((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(30.0F) )/2+0.5f);
            layoutParams.height = (int) (((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(30.0F) )/2+0.5f)/0.58f+0.5f);
        }
        wallpaperImage.setLayoutParams(layoutParams);

    }

    @Override
    public void bindData(ModuleDataBean item, int position) {
        Logger.log("abc" ,"WapperWidth" + spanCount + "=" + wallpaperImage.getWidth());
        bindCount++;
        // bindId captures this bind's number. The subscriber compares it with the field later, so
        // a result that arrives after the holder was rebound leaves the badge alone.
        final int bindId = bindCount;
        // With no contents the holder shows the placeholder, hides the badges and replaces the
        // click listener before returning.
        if (item.getContents() == null || item.getContents().isEmpty()) {
            wallpaperImage.setImageResource(R.mipmap.wallpaper_placehold);
            newBadge.setVisibility(View.GONE);
            vipBadge.setVisibility(View.GONE);
            videoBadge.setVisibility(View.GONE);
            itemView.setOnClickListener(view -> onItemClick(position,view));
            return;
        }

        List<ContentBean> contents = item.getContents();
        // Only the first content is shown; any other entries in the list are ignored by this
        // holder.
        ContentBean tableContentBean = contents.get(0);
        if (tableContentBean != null && tableContentBean.getContentInfo() != null) {
            ContentInfoBean contentInfo = tableContentBean.getContentInfo();
            // The column-sized url from getPreviewUrl is tried first, so the request matches
            // itemSize pixels, and the raw preview is kept as the fallback.
            loadImage(contentInfo.getPreview(), WallpaperFiles.getPreviewUrl(contentInfo.getPreview(), itemSize));

            // The badge is hidden first because showNewBadge can only make it visible. Without
            // this reset, a recycled holder would keep the previous item's badge.
            newBadge.setVisibility(View.GONE);
            // Only items with newStatus 1 are checked against the click record keyed by mapid.
            if (contentInfo.getNewStatus() == 1) {
                WallpaperFiles.isNotClicked(contentInfo.getMapid()).subscribe(isNew-> {
                    if (bindId == bindCount) {
                        showNewBadge(isNew);
                    }
                });
            }
            vipBadge.setVisibility(View.GONE);
            // VIP users get no badge change here: the VIP badge stays hidden, and the video badge
            // is only updated for non-VIP users in local mode.
            if (!(ServiceRouter.getService(IVipService.class).isVip())) {
                if (contentInfo.getChargetype() != 0) {
                    vipBadge.setVisibility(View.VISIBLE);
                }

                if (WallpaperFiles.isLocalMode()){
                    videoBadge.setVisibility(TextUtils.isEmpty(contentInfo.getVideoUrl()) ? View.GONE : View.VISIBLE);
                }
            }
        }else {
            // A null first content or null content info falls back to the same placeholder state
            // as an empty list, but the click listener is still set below.
            wallpaperImage.setImageResource(R.mipmap.wallpaper_placehold);
            newBadge.setVisibility(View.GONE);
            vipBadge.setVisibility(View.GONE);
            videoBadge.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(view -> onItemClick(position,view));
    }

    /**
     * A null result counts as new. The method only ever shows the badge; hiding is done in
     * bindData before subscribing.
     */
    private void showNewBadge(Boolean isNew)throws Exception {
        if (isNew == null || isNew){
            GridItemViewHolder.this.newBadge.setVisibility(View.VISIBLE);
        } 
    }

    /**
     * Uses the position captured at bind time and the one-argument listener method. With no
     * listener set, the click does nothing.
     */
    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    // Loads the sized url first and falls back to the original preview
    protected void loadImage(String previewUrl, String url){
        // The anonymous target writes drawables straight into wallpaperImage. Its onResourceReady
        // ignores the transition, so the image appears without animation.
        ImageLoader.with(wallpaperImage.getContext()).load(url)
                .placeholder(R.mipmap.wallpaper_placehold)
                .applyDefaultOptions().into(new DrawableImageViewTarget(wallpaperImage) {


            // When the sized load fails, this retries with the original preview url. Its error
            // drawable is the placeholder, so a second failure ends there.
            @Override
            public void onLoadFailed(Drawable placeholder) {
                // Glide starts no load inside its own callback, so the fallback waits for the next turn.
                wallpaperImage.post(() -> ImageLoader.with(wallpaperImage.getContext())
                        .load(previewUrl)
                        .placeholder(R.mipmap.wallpaper_placehold)
                        .error(R.mipmap.wallpaper_placehold)
                        .into(wallpaperImage));
            }


            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {

                wallpaperImage.setImageDrawable(resource);
            }

            @Override
            protected void setResource(Drawable placeholder) {
                wallpaperImage.setImageDrawable(placeholder);
            }
        });
    }

    /**
     * Two-column cells using item_fixed_wallpaper; the factory's listener2 becomes the holder's
     * click listener.
     */
    public static class SmallGridFactory extends ItemViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup container) {
            return createHolder(context, container);
        }

        public GridItemViewHolder createHolder(Context context, ViewGroup container) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_fixed_wallpaper, null);
            GridItemViewHolder viewHolder = new GridItemViewHolder(view, 2);
            viewHolder.setListener(this.listener2);
            return viewHolder;
        }
    }


    /**
     * Same layout as SmallGridFactory but with three columns, which makes itemSize and the height
     * come from a third of the usable width.
     */
    public static class LargeGridFactory extends ItemViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup container) {
            return createHolder(context, container);
        }

        public GridItemViewHolder createHolder(Context context, ViewGroup container) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_fixed_wallpaper, null);
            GridItemViewHolder viewHolder = new GridItemViewHolder(view , 3);
            viewHolder.setListener(this.listener2);
            return viewHolder;
        }
    }

    /**
     * Uses the square layout with two columns, yet the constructor still sets iv_wallpaper's
     * height by the 0.58 formula.
     */
    public static class SquareGridFactory extends ItemViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup container) {
            return createHolder(context, container);
        }

        public GridItemViewHolder createHolder(Context context, ViewGroup container) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_fixed_square_wallpaper, null);
            GridItemViewHolder viewHolder = new GridItemViewHolder(view, 2);
            viewHolder.setListener(this.listener2);
            return viewHolder;
        }
    }
    /**
     * Column width in pixels, set by the constructor. Both this class's bindData and the designer
     * subclass pass it to getPreviewUrl.
     */
    public int itemSize;
}
