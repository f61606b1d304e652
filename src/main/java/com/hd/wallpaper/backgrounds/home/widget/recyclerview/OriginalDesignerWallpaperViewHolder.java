/*
 * Shows a designer wallpaper cell. The inherited constructor sizes the preview and itemSize; this
 * constructor then scales the designer overlay, avatar and name from the same half-screen column
 * value. bindData reads the preview, badge fields, download count and first designer from the
 * first content, keeping a default whenever anything on that path is null or empty. It then reuses
 * the parent's loadImage, bindCount check and badge rules, with a few differences. The avatar
 * loads as a bitmap and is drawn as a circle.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.toast.ScreenUtils;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.framework.util.log.Logger;

import java.util.List;

public class OriginalDesignerWallpaperViewHolder extends GridItemViewHolder{

    private final int layoutSpan = 2;
    public ConstraintLayout designerContainer;
    public ImageView headImage;
    public TextView nameText;
    public TextView downloadCountText;

    /**
     * spanCount reaches the parent's sizing, but the overlay math below always uses the two-column
     * formula whatever value is passed; the factory passes 2.
     */
    public OriginalDesignerWallpaperViewHolder(View itemView, int spanCount) {
        super(itemView, spanCount);
        designerContainer = itemView.findViewById(R.id.fl_designer_container);
        headImage = itemView.findViewById(R.id.iv_head);
        nameText = itemView.findViewById(R.id.tv_name);
        downloadCountText = itemView.findViewById(R.id.tv_download_count);

        // Item height; the overlay parts below scale with the column width
        int width;
        // This uses the same formula as the two-column item height in the superclass. Example:
        // 1080 and 90 give 495.5/0.58 ≈ 854.
        width = (int) (((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(30.0F))/2+0.5f)/0.58f+0.5f);
        // The casts need the overlay, avatar and name to sit directly in a ConstraintLayout; with
        // any other parent type they would throw ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                designerContainer.getLayoutParams();
        // The overlay takes 26.3% of the item height: 854*0.263 ≈ 225.
        layoutParams.height = (int) (width*0.263f+0.5f);
        designerContainer.setLayoutParams(layoutParams);
        ConstraintLayout.LayoutParams headLayout = (ConstraintLayout.LayoutParams)headImage.getLayoutParams() ;
        // The overlay parts scale with the half-width value (495.5 in the example). Left and
        // bottom margins are 6% of it (≈30), and the avatar is a 27.64% square (≈137).
        headLayout.leftMargin = (int) (((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(30.0F))/2+0.5f)*0.06f+0.5f);
        // The bottom margin copies the left margin, so the avatar sits the same distance from both
        // edges.
        headLayout.bottomMargin = headLayout.leftMargin;
        headLayout.height = (int) (((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(30.0F))/2+0.5f)*0.2764f+0.5f);
        // Width copies height to keep the avatar square, which matches the circular drawing done
        // in bindData.
        headLayout.width = headLayout.height;
        headImage.setLayoutParams(headLayout);
        ConstraintLayout.LayoutParams nameLayout = (ConstraintLayout.LayoutParams)nameText.getLayoutParams() ;
        // Uses the same 6% value as the avatar's left margin.
        nameLayout.leftMargin = (int) (((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(30.0F))/2+0.5f)*0.06f+0.5f);
        // With 495.5, the bottom margin is 3% (≈15) and the name width is 48.374% (≈240).
        nameLayout.bottomMargin = (int) (((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(30.0F))/2+0.5f)*0.03f+0.5f);
        nameLayout.width= (int) (((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(30.0F))/2+0.5f)*0.48374f +0.5f);
        nameText.setLayoutParams(nameLayout);
    }



    @Override
    public void bindData(final ModuleDataBean item, final int position) {
        Logger.log("abc" , "WapperWidth2=" +wallpaperImage.getWidth());
        bindCount++;
        // This is the same bind stamp as the parent's: the counter is the inherited protected
        // field, so both classes' checks share it.
        final int bindId = bindCount;
        List<ContentBean> contents = item.getContents();
        // These are the defaults when contents, content info, config info or the designer list is
        // missing: blank texts, a count of 0, no new or VIP badge, and a hidden video badge in
        // local mode.
        String preview = "";
        String headUrl = "";
        String name = "";
        int newStatus = 0;
        int chargetype = 0;
        int downCount = 0;
        boolean hasvideo = false;
        int mapid = 0 ;
        if (contents!=null &&!item.getContents().isEmpty()) {
            if (item.getContents().get(0).getContentInfo() != null) {
                preview = item.getContents().get(0).getContentInfo().getPreview();
                newStatus = item.getContents().get(0).getContentInfo().getNewStatus();
                chargetype = item.getContents().get(0).getContentInfo().getChargetype();
                hasvideo = !TextUtils.isEmpty(item.getContents().get(0).getContentInfo().getVideoUrl());
                mapid = item.getContents().get(0).getContentInfo().getMapid();
                // A missing config info leaves the count at 0 and skips the designer lookup below.
                downCount = item.getContents().get(0).getContentInfo().getContentConfigInfo() != null
                        ? item.getContents().get(0).getContentInfo().getContentConfigInfo().getDownCount() : 0;
                if (item.getContents().get(0).getContentInfo().getContentConfigInfo() != null &&
                item.getContents().get(0).getContentInfo().getContentConfigInfo().getDesignerList()!=null&&
                        !item.getContents().get(0).getContentInfo().getContentConfigInfo().getDesignerList().isEmpty()) {
                    // Only the first designer in the list is shown.
                    headUrl    =  item.getContents().get(0).getContentInfo().getContentConfigInfo().getDesignerList().get(0).getHeadUrl();
                    name =  item.getContents().get(0).getContentInfo().getContentConfigInfo().getDesignerList().get(0).getName();
                }
            }
        }

        // Unlike the parent, loadImage runs on every bind, including binds without content, in
        // place of the parent's placeholder branch.
        loadImage(preview, WallpaperFiles.getPreviewUrl(preview, itemSize));
        newBadge.setVisibility(View.GONE);
        if (newStatus ==1) {
            WallpaperFiles.isNotClicked(mapid).subscribe(isNew-> {
                if (bindId == bindCount) {
                    showNewBadge(isNew);
                }
            });
        }

        vipBadge.setVisibility(View.GONE);
        if (!(ServiceRouter.getService(IVipService.class).isVip())){
            if (chargetype!= 0){
                vipBadge.setVisibility(View.VISIBLE);
            }
        }
        // Unlike the parent, the video badge is updated in local mode for VIP users too.
        if (WallpaperFiles.isLocalMode()){
            videoBadge.setVisibility(!hasvideo? View.GONE : View.VISIBLE);
        }

        // Loaded as a bitmap so onResourceReady can wrap it in a RoundedBitmapDrawable;
        // setCircular clips it to a circle on the target's view, headImage.
        ImageLoader.with(itemView.getContext()).asBitmap().load(headUrl).placeholder(R.mipmap.designer_placehold).applyDefaultOptions()
        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(headImage) {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(itemView.getContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    view.setImageDrawable(circularBitmapDrawable);
            }
        });
        nameText.setText(name);
        // Concatenation turns the count into text, because TextView.setText(int) would treat the
        // number as a string resource id.
        downloadCountText.setText(downCount + "");

        itemView.setOnClickListener(view -> onItemClick(position,view));
    }

    /**
     * A private copy of the parent's helper, since private methods are not visible to subclasses;
     * null again counts as new.
     */
    private void showNewBadge(Boolean isNew)throws Exception {
        if (isNew == null || isNew){
            OriginalDesignerWallpaperViewHolder.this.newBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A private copy for the same reason as showNewBadge. Clicks go to the one-argument listener
     * method with the bind-time position.
     */
    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    /**
     * Inflates the designer layout with two columns and hands the factory's listener2 to the
     * holder.
     */
    public static class DesignerFactory extends ItemViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup container) {
            return createHolder(context, container);
        }

        public OriginalDesignerWallpaperViewHolder createHolder(Context context, ViewGroup container) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_fixed_original_designer, null);
            OriginalDesignerWallpaperViewHolder viewHolder = new OriginalDesignerWallpaperViewHolder(view ,2);
            viewHolder.setListener(this.listener2);
            return viewHolder;
        }
    }

}
