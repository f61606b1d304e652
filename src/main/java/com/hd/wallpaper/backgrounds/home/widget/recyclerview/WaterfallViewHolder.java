/*
 * Builds a row holding a two-column vertical staggered grid of module cards. The factory replaces
 * the inherited horizontal layout manager, adds spacing by position and passes on its listener.
 * The card holder picks a cover URL from the module data according to its data type, alternates
 * between two cover heights by adapter position, and waits for the cover to be laid out with a
 * width before loading. The name comes from the copywriting title, and from the module name when
 * that is empty.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.base.BaseRecyclerViewAdapter;
import com.hd.wallpaper.backgrounds.toast.ScreenUtils;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.widget.RoundImageView;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.DensityUtils;

/**
 *  瀑布流
 */
public class WaterfallViewHolder extends TitleRecyclerViewHolder<WaterfallViewHolder.WaterfallAdapter> {

    @Override
    protected WaterfallAdapter createAdapter() {
        return newAdapter();
    }

    public WaterfallViewHolder(View itemView) {
        super(itemView);
    }

    protected WaterfallAdapter newAdapter() {
        return new WaterfallAdapter();
    }

    public static class WaterfallViewHolderFactory extends ItemViewHolderFactory<WaterfallViewHolder> {

        @Override
        public WaterfallViewHolder createViewHolder(Context context, ViewGroup parent) {
            return newViewHolder(context, parent);
        }

        public WaterfallViewHolder newViewHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_common_title_stream, parent, false);
            WaterfallViewHolder viewHolder = new WaterfallViewHolder(view);
            // This replaces the horizontal manager set in the TitleRecyclerViewHolder constructor
            // with two vertical spans.
            viewHolder.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
            //  item 之间加点间距
            viewHolder.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // position / 2 is 0 only for positions 0 and 1, so only the first two cards
                    // get no top gap and every later card gets 10dp.
                    if (parent.getChildLayoutPosition(view)/2 != 0) {
                        outRect.top = DensityUtils.dp2px(10.0F);
                    } else {
                        outRect.top = 0;
                    }

                    // (p + 1) % 4 is 1 or 0 exactly when p % 4 is 0 or 3. Positions 0, 3, 4 and 7
                    // therefore get 5dp on the right, while 1, 2, 5 and 6 get 5dp on the left.
                    if ((parent.getChildLayoutPosition(view) + 1) % 4 != 1 && (parent.getChildLayoutPosition(view) + 1) % 4 != 0) {
                        outRect.left = DensityUtils.dp2px(5.0F);
                        outRect.right = 0;
                    } else {
                        outRect.right = DensityUtils.dp2px(5.0F);
                        outRect.left = 0;
                    }

                }
            });

            viewHolder.setListener(listener2);
            return viewHolder;
        }
    }

    public class WaterfallAdapter extends BaseRecyclerViewAdapter<WaterfallAdapter.WaterfallItemViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull WaterfallItemViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @NonNull
        @Override
        public WaterfallItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public WaterfallItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_waterfall, null);
            return new WaterfallItemViewHolder(view);
        }

        public void bindItemViewHolder(@NonNull WaterfallViewHolder.WaterfallAdapter.WaterfallItemViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // The cast relies on the list holding ModuleDataBeans, which
            // TitleRecyclerViewHolder.bindData passes as getChildmodules() for layouts other than
            // 7.
            holder.bindData((ModuleDataBean) dataList.get(position), position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so bindItemViewHolder is never reached while the list
            // is null.
            return dataList != null ? dataList.size() : 0;
        }


        public class WaterfallItemViewHolder extends OnlineStreamViewHolder<ModuleDataBean> {
            private final RoundImageView coverImage;
            private final TextView nameView;
            private final int coverHeight;
            private final int coverAltHeight;
            /**
             * The layout listener left pending by the previous bind. It is cleared at the start of
             * the next bind so a recycled card never loads the old URL.
             */
            private ViewTreeObserver.OnGlobalLayoutListener coverLayoutListener;

            public WaterfallItemViewHolder(View itemView) {
                super(itemView);

                coverImage = itemView.findViewById(R.id.iv_wallpaper);
                nameView = itemView.findViewById(R.id.tv_name);

                // Half the screen width after 30dp, rounded with +0.5f, for example 525 px.
                float contentWidth = (ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dp2px(30.0F)) / 2 + 0.5f;
                // With the 525 px example, 525 / 1.05 is 500, which rounds to 500. 525 / 1.5577 is
                // about 337.04, which rounds to 337.
                coverHeight = (int) (contentWidth / 1.05f + 0.5f);
                coverAltHeight = (int) (contentWidth / 1.5577f + 0.5f);
            }

            @Override
            public void bindData(ModuleDataBean data, int position) {
                if (coverLayoutListener != null) {
                    coverImage.getViewTreeObserver().removeOnGlobalLayoutListener(coverLayoutListener);
                    coverLayoutListener = null;
                }
                if (data != null) {
                    String backUrl = "";
                    // A local GIF id always uses the taller coverHeight and is loaded directly.
                    // backUrl stays empty, so neither the deferred load nor the placeholder reset
                    // below runs for GIFs.
                    if (data.getLocalGifId()!= 0) {
                        coverImage.setGif(true);
                        coverImage.setTag(R.id.id_click_guild, data.getLocalGifId());
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
                        layoutParams.height = coverHeight;
                        coverImage.setLayoutParams(layoutParams);

                        ImageLoader.with(itemView.getContext())
                                .load(data.getLocalGifId())
                                .placeholder(R.mipmap.wallpaper_placehold)
                                .error(R.mipmap.wallpaper_placehold)
                                .centerCrop()
                                .into(coverImage);
                    } else {
                        coverImage.setGif(false);

                        // For data type 1 the checks run in order: the module's own banner back
                        // image, the first child module's banner back image, then a preview URL
                        // sized to the cover's current width from the first content of the first
                        // child.
                        if (data.getDataType() == 1) {

                            if (data.getBannerInfo() != null) {
                                backUrl = data.getBannerInfo().getBackImage();
                            } else if (!data.getChildmodules().isEmpty() && data.getChildmodules().get(0).getBannerInfo() != null) {
                                backUrl = data.getChildmodules().get(0).getBannerInfo().getBackImage();
                            } else if (!data.getChildmodules().isEmpty() && !data.getChildmodules().get(0).getContents().isEmpty()
                                    && data.getChildmodules().get(0).getContents().get(0).getContentInfo() != null) {
                                backUrl = WallpaperFiles.getPreviewUrl(data.getChildmodules().get(0).getContents().get(0).getContentInfo().getPreview(), coverImage.getWidth());
                            }

                        } else if (data.getDataType() == 2) {

                            // For data type 2 the checks run in order: a preview from the first
                            // content, the first tag's picture, the banner back image, then the
                            // first designer's banner. Any other data type leaves backUrl empty.
                            if (data.getContents() != null && !data.getContents().isEmpty() && data.getContents().get(0).getContentInfo() != null) {
                                backUrl = WallpaperFiles.getPreviewUrl(data.getContents().get(0).getContentInfo().getPreview(), coverImage.getWidth());
                            } else if (data.getTags() != null && !data.getTags().isEmpty()) {
                                backUrl = data.getTags().get(0).getPic();
                            } else if (data.getBannerInfo() != null) {
                                backUrl = data.getBannerInfo().getBackImage();
                            } else if (data.getDesigners() != null && !data.getDesigners().isEmpty()) {
                                backUrl = data.getDesigners().get(0).getBanner();
                            }

                        }

                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();

                        // Even adapter positions get coverHeight and odd ones get coverAltHeight.
                        // In the 525 px example, positions 0 and 2 are 500 px tall and positions 1
                        // and 3 are 337 px tall.
                        if (getAdapterPosition() % 2 == 0) {
                            layoutParams.height = coverHeight;
                        } else {
                            layoutParams.height = coverAltHeight;
                        }

                        coverImage.setLayoutParams(layoutParams);
                    }

                    if (!TextUtils.isEmpty(backUrl)) {
                        String finalBackUrl = backUrl;
                        // The listener ignores layouts that leave the cover at zero width and
                        // keeps waiting. At the first non-zero width it unregisters itself, clears
                        // the field and starts the load once.
                        coverLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (coverImage.getWidth() <= 0) {
                                    return;
                                }
                                coverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                coverLayoutListener = null;

                                ImageLoader.with(itemView.getContext())
                                        .load(finalBackUrl)
                                        .placeholder(R.mipmap.wallpaper_placehold)
                                        .error(R.mipmap.wallpaper_placehold)
                                        .centerCrop()
                                        .into(coverImage);
                            }
                        };
                        coverImage.getViewTreeObserver().addOnGlobalLayoutListener(coverLayoutListener);
                    } else if (data.getLocalGifId() == 0) {
                        coverImage.setImageResource(R.mipmap.wallpaper_placehold);
                    }

                    // The name falls back to the module name when the copywriting is missing or
                    // its title is empty.
                    String name = data.getCopywriting() != null ? data.getCopywriting().getTitle() : "";
                    if (TextUtils.isEmpty(name)) {
                        name = data.getModuleName();
                    }

                    nameView.setText(name);
                }
            }
        }
    }

}
