/*
 * Builds a row whose inner horizontal list shows one card per ContentBean, with title texts, a
 * "new" badge, a VIP badge, a video badge and a cover image. The factory inflates the row, adds
 * spacing between cards and passes its stored click listener on; the inner adapter forwards each
 * bind to the card holder's bindData. Badge lookups finish asynchronously, and each result is
 * applied only while the holder is still bound to the item that asked for it. The cover URL may
 * depend on the view's measured width, so loading is deferred until the cover has a width, and a
 * failed load is followed by a second load of the raw preview value.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.cs.bd.commerce.util.DrawUtils;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.base.BaseRecyclerViewAdapter;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.image.ImageLoader;

/**
 *  轮播 + Inner rv
 */
public class SlideBannerViewHolder extends TitleRecyclerViewHolder<SlideBannerViewHolder.SlideBannerRecyclerViewAdapter> {

    /**
     * The TitleRecyclerViewHolder constructor calls this before this class's constructor body
     * runs, so it must not depend on state set there; newAdapter is the hook a subclass can
     * override.
     */
    @Override
    protected SlideBannerRecyclerViewAdapter createAdapter() {
        return newAdapter();
    }

    /**
     * recyclerView has already been found and given its adapter by the super constructor, so it is
     * usable here.
     */
    public SlideBannerViewHolder(View itemView) {
        super(itemView);
        recyclerView.setHasFixedSize(true);
    }

    protected SlideBannerRecyclerViewAdapter newAdapter() {
        return new SlideBannerRecyclerViewAdapter();
    }

    public static class SlideBannerViewHolderFactory extends ItemViewHolderFactory<SlideBannerViewHolder> {

        @Override
        public SlideBannerViewHolder createViewHolder(Context context, ViewGroup parent) {
            return newViewHolder(context, parent);
        }

        /**
         * The row is inflated with attachToRoot false, so the parent's layout params apply but the
         * row is not added to it yet.
         */
        public SlideBannerViewHolder newViewHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_slide_banner, parent, false);
            SlideBannerViewHolder viewHolder = new SlideBannerViewHolder(view);
            //  加个间距
            viewHolder.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // This gives every card but the last 15dp on its right and every card but the
                    // first 15dp on its left, so neighbours end up 30dp apart and the outer edges
                    // get nothing. With three cards, position 0 gets right only, 1 gets both sides
                    // and 2 gets left only. getAdapter() relies on the adapter set in the
                    // constructor.
                    if (parent.getChildLayoutPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.right = DrawUtils.dip2px(15);
                    }

                    if (parent.getChildLayoutPosition(view) != 0) {
                        outRect.left = DrawUtils.dip2px(15);
                    }
                }
            });

            // listener2 is read when the holder is built, so the factory's setListener must be
            // called before createViewHolder for the row to receive clicks.
            viewHolder.setListener(listener2);
            return viewHolder;
        }
    }


    public class SlideBannerRecyclerViewAdapter extends BaseRecyclerViewAdapter<SlideBannerRecyclerViewAdapter.SlideBannerItemViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull SlideBannerRecyclerViewAdapter.SlideBannerItemViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @NonNull
        @Override
        public SlideBannerRecyclerViewAdapter.SlideBannerItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public SlideBannerRecyclerViewAdapter.SlideBannerItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slide_banner, null);
            return new SlideBannerItemViewHolder(view);
        }

        /**
         * The cast relies on the list given by TitleRecyclerViewHolder.bindData, which passes
         * getContents() when the module layout is 7.
         */
        public void bindItemViewHolder(@NonNull SlideBannerRecyclerViewAdapter.SlideBannerItemViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            if (holder == null || dataList == null) {
                return;
            }

            holder.bindData((ContentBean) dataList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Card holder for one ContentBean; bindData resets its badges, fills its texts and then
         * starts the asynchronous badge lookups and the cover load.
         */
        private class SlideBannerItemViewHolder extends OnlineStreamViewHolder<ContentBean> {

            public TextView subTitleView;
            public TextView titleView;
            public TextView describeView;
            public ImageView coverImage;
            public ImageView newBadge;
            public ImageView vipBadge;
            public ImageView videoBadge;
            /**
             * The item from the latest bindData call. Async callbacks compare their captured item
             * to this by reference, so results for an item the recycled holder no longer shows are
             * dropped.
             */
            private ContentBean boundData;

            public SlideBannerItemViewHolder(View itemView) {
                super(itemView);
                subTitleView = itemView.findViewById(R.id.tv_sub_title);
                titleView =  itemView.findViewById(R.id.tv_title);
                describeView = itemView.findViewById(R.id.tv_describe);
                coverImage = itemView.findViewById(R.id.iv_wallpaper);
                newBadge = itemView.findViewById(R.id.iv_new);
                vipBadge = itemView.findViewById(R.id.iv_vip);
                videoBadge = itemView.findViewById(R.id.iv_play);
            }

            @Override
            public void bindData(ContentBean data, int position) {
                boundData = data;
                if (data != null) {
                    // The texts default to empty so a recycled card is cleared when the item has
                    // no copywriting.
                    String title = "";
                    String describe = "";
                    String subtitle = "";
                    if (data.getCopywriting() != null) {
                        title = data.getCopywriting().getTitle();
                        subtitle = data.getCopywriting().getSubTitle();
                        describe = data.getCopywriting().getDescription();
                    }
                    titleView.setText(title);
                    subTitleView.setText(subtitle);
                    describeView.setText(describe);
                    String bannerUrl = "";
                    // TextUtils.isEmpty also treats null as empty, so bannerUrl stays "" for a
                    // null or empty banner and the preview URL is used instead.
                    if (data.getBanner() != null && !TextUtils.isEmpty(data.getBanner())) {
                        bannerUrl = data.getBanner();
                    }
                    ContentInfoBean contentInfo = data.getContentInfo();
                    if (contentInfo != null) {
                        // The content name fills the title only when the copywriting left it
                        // empty.
                        if (TextUtils.isEmpty(titleView.getText())) {
                            titleView.setText(contentInfo.getName());
                        }

                        // The badge is hidden first so a recycled card does not keep the previous
                        // item's badge. It is shown again only when newStatus is 1 and the
                        // isNotClicked lookup for the mapid emits true.
                        newBadge.setVisibility(View.GONE);
                        if (contentInfo.getNewStatus() == 1) {
                            WallpaperFiles.isNotClicked(contentInfo.getMapid()).subscribe(isNew -> {
                                if (boundData == data) {
                                    showNewBadge(isNew);
                                }
                            });
                        }

                        vipBadge.setVisibility(View.GONE);
                        // The lookup runs only for charged content (chargetype not 0) while the
                        // user is not VIP. With RxJava's two-argument subscribe, an error arrives
                        // with a null value, and showVipBadge then shows the badge.
                        if (contentInfo.getChargetype()!=0 && !ServiceRouter.getService(IVipService.class).isVip()) {
                            WallpaperFiles.confirmAction(vipBadge.getContext(), contentInfo.getMapid()).subscribe((isVip, error) -> {
                                if (boundData == data) {
                                    showVipBadge(isVip, error);
                                }
                            });
                        }

                        // Outside local mode this binding does not set the video badge's
                        // visibility.
                        if (WallpaperFiles.isLocalMode()) {
                            videoBadge.setVisibility(TextUtils.isEmpty(contentInfo.getVideoUrl()) ? View.GONE : View.VISIBLE);
                        }
                    }


                    // The preview URL depends on the view's measured width, so loading waits until
                    // the cover is laid out with a non-zero width.
                    if (coverImage.getWidth() <= 0) {
                        // The anonymous listener needs an effectively final copy, because
                        // bannerUrl is reassigned above.
                        String finalBannerUrl = bannerUrl;
                        coverImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // The listener removes itself at the first layout with a non-zero
                                // width, so the image is requested only once per wait.
                                if (coverImage.getWidth() > 0) {
                                    coverImage.removeOnLayoutChangeListener(this);

                                    String url = finalBannerUrl;
                                    if (TextUtils.isEmpty(url) && contentInfo != null) {
                                        url = WallpaperFiles.getPreviewUrl(contentInfo.getPreview(), coverImage.getMeasuredWidth());
                                    }
                                    // The preview value goes in as the mapId argument, which
                                    // loadImage uses only for the fallback load after a failure.
                                    loadImage(contentInfo != null ? contentInfo.getPreview() : null, url);
                                }
                            }
                        });

                    } else {
                        // The URL choice matches the deferred path: the banner comes first, and
                        // otherwise a preview URL sized to the measured width.
                        if (TextUtils.isEmpty(bannerUrl) && contentInfo != null) {
                            bannerUrl = WallpaperFiles.getPreviewUrl(contentInfo.getPreview(), coverImage.getMeasuredWidth());
                        }

                        loadImage(contentInfo != null ? contentInfo.getPreview() : null, bannerUrl);
                    }
                }
            }

            /**
             * This only turns the badge on, because bindData has already hidden it; a null result
             * counts as not new.
             */
            private void showNewBadge(Boolean isNew) throws Exception {
                if (isNew != null && isNew) {
                    newBadge.setVisibility(View.VISIBLE);
                }
            }

            /**
             * The badge shows when the result is false or null, which includes the error case; the
             * throwable itself is not inspected.
             */
            private void showVipBadge(Boolean isUnlocked, Throwable throwable) throws Exception {
                if (isUnlocked == null || !isUnlocked) {
                    vipBadge.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Loads wallpaperUrl into the cover with a placeholder and center crop. The custom
             * Glide target sets the drawable directly, and a failure schedules a second load of
             * mapId.
             */
            private void loadImage(String mapId, String wallpaperUrl) {
                ImageLoader.with(coverImage.getContext())
                        .load(wallpaperUrl)
                        .placeholder(R.mipmap.wallpaper_placehold)
                        .centerCrop()
                        .into(new DrawableImageViewTarget(coverImage) {
                            @Override
                            protected void setResource(Drawable errorDrawable) {
                                coverImage.setImageDrawable(errorDrawable);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable placeholder) {
                                // Loads the mapId value straight into coverImage with the
                                // placeholder image, on the next turn: Glide starts no load
                                // inside its own callback.
                                coverImage.post(() -> ImageLoader.with(coverImage.getContext())
                                        .load(mapId)
                                        .placeholder(R.mipmap.wallpaper_placehold)
                                        .error(R.mipmap.wallpaper_placehold)
                                        .into(coverImage));
                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                coverImage.setImageDrawable(resource);
                            }
                        });
            }
        }
    }

}
