/*
 * Lets the user place sticker images over a photo and returns the combined picture. The photo
 * named by the launching intent's data URI becomes the background of an EmojiContainerLayout,
 * while a bottom sheet holds a horizontal catalog strip and a two-row emoji grid, both filled from
 * EmojiViewModel LiveData. Choosing a catalog row sets the view model's selected position and
 * module id. Tapping a loaded emoji fetches its bitmap on an IO thread and adds it to the preview,
 * up to ten at a time. Confirming renders the container to a bitmap, saves it under the files
 * directory and returns its URI as the activity result; backing out first asks for confirmation
 * through a dialog.
 */
package com.torvetec.module.photoedit.emoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.model.bean.BannerBean;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.util.ImageSaver;
import com.torvetec.module.common.util.toast.ToastUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.image.glide.model.ImageResource;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.util.FileUtil2;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;

/**
 * Activity screen that also receives the give-up dialog's button clicks through
 * OnDialogClickListener.
 */
public class EmojiActivity extends CommonActivity<BasePresenter2> implements DialogFragmentInterface.OnDialogClickListener {

    private MultiStateLayout stateLayout;

    private RecyclerView chooserList;

    private RecyclerView catalogList;

    /**
     * Behavior taken from the chooser's CoordinatorLayout params in initViews; the collapse button
     * and catalog selection drive its state through this reference.
     */
    private BottomSheetBehavior sheetBehavior;

    private CatalogAdapter catalogAdapter;

    private EmojiAdapter emojiAdapter;

    private EmojiContainerLayout previewContainer;

    private FrameLayout bannerAdLayout;

    private IVipService vipService;

    /**
     * Catalog row indexes, with -1 meaning none. selectedIndex decides which catalog row is drawn
     * highlighted, and while it is -1 the emoji grid reports no items and ignores taps.
     */
    private int previousIndex = -1;
    private int selectedIndex = -1;

    /**
     * Read only when saving: a non-empty list sets the result's is_use_vip extra to true.
     * onEmojiRemoved drops entries from it by map id.
     */
    private final List<ContentInfoBean> vipEmojis = new ArrayList<>();

    /**
     * Content entries for the stickers currently in the preview, one per addEmojiToPreview call;
     * its size enforces the ten-sticker cap in addEmoji.
     */
    private final List<ContentInfoBean> selectedEmojis = new ArrayList<>();

    /**
     * The base class stores this as presenter, and later code casts presenter back to
     * EmojiViewModel, so this must keep returning that type.
     */
    @Override
    public BasePresenter createPresenter() {
        return createEmojiViewModel();
    }

    /**
     * Starts the editor for a result; the photo URI travels as the intent data and enterFrom as
     * the enter_from extra that initBundle reads for analytics.
     */
    public static void launch(AppCompatActivity activity, Uri data, int enterFrom, int requestCode) {
        Intent intent = new Intent(activity, EmojiActivity.class);
        intent.setData(data);
        intent.putExtra("enter_from", enterFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    /**
     * One cache directory shared by saveBitmap and the expiry sweep in initBundle; File(parent,
     * child) puts it directly under the app's files directory.
     */
    private File getEmojiCacheFile() {
        return new File(getFilesDir(), "/emojiCache");
    }

    /**
     * The right title confirms and saves, while the left button shows the give-up dialog instead
     * of closing at once, matching onBackPressed.
     */
    @Override
    public void setNavigationBarHelper(NavigationBarHelper helper) {
        helper.setRightTitle(getString(android.R.string.ok));
        helper.getRightTitle().setOnClickListener(this::onSaveClick);
        helper.getLeftButton().setOnClickListener(this::onCancelClick);
    }

    private void onSaveClick(View v) {
        AnalyticsReporter.reportEditSure("2");
        saveAndFinish();
    }

    private void onCancelClick(View v) {
        showGiveUpDialog();
    }

    /**
     * Back never closes the screen directly; only the dialog's positive button in onDialogClick
     * calls finish.
     */
    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    /**
     * If the container has not been laid out yet there is nothing to render, so the activity
     * finishes without setting a result.
     */
    private void saveAndFinish() {
        if (previewContainer.getWidth() == 0 || previewContainer.getHeight() == 0) {
            finish();
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);

        // Rendering runs on the main thread because it draws views; the dialog shows on subscribe
        // and doFinally dismisses it on both success and error. On error the screen stays open
        // with a toast that includes the exception text.
        Single.just(previewContainer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(EmojiContainerLayout::getDrawBitmap)
                .flatMap(this::saveBitmap)
                .doFinally(loadingDialog::dismissDialog)
                .subscribe(new SingleObserver<Uri>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        loadingDialog.show(EmojiActivity.this);
                    }

                    @Override
                    public void onSuccess(@NonNull Uri uri) {
                        deliverResult(uri);
                    }

                    // Adds is_use_vip, which is true when vipEmojis holds at least one entry, so
                    // the caller can tell whether paid stickers were used.
                    private void deliverResult(Uri uri) {
                        Intent intent = new Intent();
                        intent.setData(uri);
                        intent.putExtra("is_use_vip", vipEmojis.size() != 0);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("EmojiActivity", "onError: ", e);
                        ToastUtils.show(getString(R.string.something_is_error) + e.toString(), 2000);
                    }
                });
    }

    /**
     * The current time in milliseconds makes each file name distinct, for example Img_emoji_
     * followed by the millisecond value; ImageSaver supplies the Single that emits the saved
     * file's URI.
     */
    private SingleSource<Uri> saveBitmap(Bitmap bitmap) throws Exception {
        return ImageSaver.saveToDirectory(this, getEmojiCacheFile().getPath(), "Img_emoji_" + System.currentTimeMillis(), bitmap);
    }

    /**
     * The tag "return dialog" is the key onDialogClick checks, so both places must keep the same
     * string.
     */
    private void showGiveUpDialog() {
        new CommonAlertDialog.Builder().setMessage(getString(R.string.sure_give_up))
                .setPositiveButton(getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
                .setNegativeButton(getString(android.R.string.cancel), R.drawable.bg_yellow_ring)
                .show(this, "return dialog");
    }

    /**
     * Looks up the VIP service, starts a background sweep of the sticker cache, then reports where
     * the editor was opened from.
     */
    @Override
    public void initBundle(@Nullable Bundle bundle) {
        vipService = ServiceRouter.getService(IVipService.class);

        // Remove cached emoji images older than one day
        Single.just(getEmojiCacheFile().getPath())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull String s) {
                        deleteExpired(s);
                    }

                    private void deleteExpired(String s) {
                        // The age limit is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; errors
                        // from the sweep are ignored by the empty onError.
                        FileUtil2.deleteExpiredFiles(s, 1000 * 60 * 60 * 24);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });

        // Only enter_from values 101 and 9 produce a report, with "1" and "2" respectively; a
        // missing extra reads as 0 and sends nothing.
        int enterFrom = getIntent().getIntExtra("enter_from", 0);
        if (enterFrom == 101) {
            AnalyticsReporter.reportEditSticker("1");
        } else if (enterFrom == 9) {
            AnalyticsReporter.reportEditSticker("2");
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_emoji;
    }

    /**
     * Binds views, loads the background photo, sets up the bottom sheet and both lists, then
     * observes the view model's load state, emoji list, catalog data and selected position, so
     * each LiveData update lands in showState, updateEmojiList, updateCatalog or
     * onCatalogSelected.
     */
    @Override
    public void initViews() {
        LinearLayout containerLayout = findViewById(R.id.emoji_chooser);
        ImageView expandButton = findViewById(R.id.emoji_chooser_collapse_btn);
        TextView expandButtonText = findViewById(R.id.emoji_chooser_collapse_text);
        stateLayout = findViewById(R.id.emoji_chooser_content);
        chooserList = findViewById(R.id.emoji_chooser_list);
        catalogList = findViewById(R.id.emoji_catalog);
        previewContainer = findViewById(R.id.emoji_preview_container);
        View retryLayout = findViewById(R.id.emoji_error_layout);

        // Keeps selectedEmojis and vipEmojis in step with stickers removed from inside the
        // preview.
        previewContainer.setOnRemoveListener(this::onEmojiRemoved);

        // Every callback, including failure and clearing with a possibly null drawable, goes to
        // setEmojiBackground, so the container always shows what Glide last delivered. ARGB_8888
        // is requested for the decoded photo.
        ImageLoader.with(this)
                .load(getIntent().getData())
                .override(Integer.MIN_VALUE)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new CustomViewTarget<EmojiContainerLayout, Drawable>(previewContainer) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {
                        getView().setEmojiBackground(drawable);
                    }

                    @Override
                    public void onResourceReady(Drawable loadedImage, @Nullable Transition<? super Drawable> transition) {
                        getView().setEmojiBackground(loadedImage);
                    }

                    @Override
                    protected void onResourceCleared(Drawable drawable) {
                        getView().setEmojiBackground(drawable);
                    }
                });

        retryLayout.setOnClickListener(this::onRetryClick);

        // The chooser must sit in a CoordinatorLayout with a BottomSheetBehavior; otherwise setup
        // stops here with a RuntimeException.
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) containerLayout.getLayoutParams()).getBehavior();
        sheetBehavior = bottomSheetBehavior;
        if (bottomSheetBehavior == null) {
            throw new RuntimeException("impossible exception");
        }
        // The collapsed sheet shows the container's minimum height, cannot be hidden, and starts
        // expanded, so the button begins in its selected state.
        bottomSheetBehavior.setPeekHeight(containerLayout.getMinimumHeight());
        sheetBehavior.setHideable(false);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        expandButton.setSelected(true);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Only the settled expanded and collapsed states update the button; dragging and
            // settling leave its look unchanged.
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    expandButton.setSelected(true);
                    expandButtonText.setText(R.string.button_collapse);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED){
                    expandButton.setSelected(false);
                    expandButtonText.setText(R.string.button_expand);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        expandButton.setOnClickListener(this::onCollapseButtonClick);

        catalogList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        catalogAdapter = new CatalogAdapter();
        catalogList.setAdapter(catalogAdapter);

        // Two spans on a horizontal grid means each column holds two emojis and the grid scrolls
        // sideways.
        GridLayoutManager manager = new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL,false);
        chooserList.setNestedScrollingEnabled(true);
        chooserList.setLayoutManager(manager);
        emojiAdapter = new EmojiAdapter();
        chooserList.setAdapter(emojiAdapter);
        chooserList.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Pixel sizes are converted once from 7.5dp and 16dp using the current display
            // density.
            final int smallSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, getResources().getDisplayMetrics());
            final int largeSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            final int endSpacing = largeSpacing;

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Integer division by the span count gives the column. With 7 items and 2 spans,
                // positions 0 and 1 fall in column 0 and get 16dp on the left; position 6 gives 6
                // / 2 = 3, which equals (7 - 1) / 2, so it is in the last column and gets 16dp on
                // the right. When every item fits in one column, the first branch wins. A position
                // of -1 also divides to 0 and is treated as the first column.
                int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
                int size = ((GridLayoutManager)Objects.requireNonNull(parent.getLayoutManager())).getSpanCount();
                int itemCount = Objects.requireNonNull(parent.getAdapter()).getItemCount();
                if (position / size == 0) {
                    outRect.left = largeSpacing;
                    outRect.right = smallSpacing;
                } else if (position / size == (itemCount - 1) / size){
                    outRect.right = endSpacing;
                    outRect.left = smallSpacing;
                } else {
                    outRect.left = smallSpacing;
                    outRect.right = smallSpacing;
                }
            }
        });

        ((EmojiViewModel) presenter).loadState.observe(this, (this::showState));
        ((EmojiViewModel) presenter).moduleLiveData.observe(this, this::updateEmojiList);
        ((EmojiViewModel) presenter).moduleData.observe(this, this::updateCatalog);
        ((EmojiViewModel) presenter).selectedPosition.observe(this, this::onCatalogSelected);

        bannerAdLayout = findViewById(R.id.emoji_banner_ad);

    }

    /**
     * The view's tag is read as an int map id. Only the first match is removed from each list, so
     * two stickers with the same id need two removals to clear both entries.
     */
    private void onEmojiRemoved(EmojiView emojiView) {
        if (emojiView.getTag() != null) {
            int id = (int) emojiView.getTag();
            for (int i = 0; i < vipEmojis.size(); i++) {
                if (vipEmojis.get(i).getMapid() == id) {
                    vipEmojis.remove(i);
                    break;
                }
            }
            for (int i = 0; i < selectedEmojis.size(); i++) {
                if (selectedEmojis.get(i).getMapid() == id) {
                    selectedEmojis.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Asks the view model to repeat the load after the error layout is tapped.
     */
    private void onRetryClick(View view) {
        ((EmojiViewModel) presenter).retry();
    }

    /**
     * Toggles only from a settled state, so a tap while the sheet is moving does nothing.
     */
    private void onCollapseButtonClick(View view) {
        if(sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The state value is forwarded as-is to the multi-state layout; the value 3 also shows the
     * network error toast.
     */
    private void showState(int state) {
        stateLayout.switchState(state);
        if (state == 3) {
            showToast(getString(R.string.home_network_error));
        }
    }

    /**
     * The whole grid is rebound and scrolled back to the start, so a new catalog never opens
     * partway along.
     */
    private void updateEmojiList(ModuleDataBean moduleDataBean) {
        emojiAdapter.catalogData =  moduleDataBean;
        emojiAdapter.notifyDataSetChanged();
        chooserList.scrollToPosition(0);
    }

    /**
     * New catalog data clears both indexes, so no row is drawn highlighted and the emoji grid
     * counts zero items until a selection arrives.
     */
    private void updateCatalog(ModuleDataBean moduleDataBean) {
        previousIndex = -1;
        selectedIndex = -1;
        catalogAdapter.moduleData = moduleDataBean;
        catalogAdapter.notifyDataSetChanged();
    }

    /**
     * Picking a catalog also opens a collapsed sheet. Selecting the row that is already selected
     * does nothing; otherwise the old row and the new row are each redrawn so the highlight moves.
     */
    private void onCatalogSelected(int position) {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        if (selectedIndex == position) {
            return;
        }
        if (selectedIndex != -1) {
            previousIndex = selectedIndex;
            catalogAdapter.notifyItemChanged(selectedIndex);
        }
        selectedIndex = position;
        catalogAdapter.notifyItemChanged(selectedIndex);
    }

    /**
     * The cap counts stickers already in the preview, so an eleventh tap is refused with a toast
     * until one is removed.
     */
    private void addEmoji(final ContentInfoBean contentInfo) {
        if (selectedEmojis.size() >= 10) {
            showToast(getString(R.string.over_ten_emoji));
            return;
        }
        // submit() is called right away on the calling thread, starting the Glide request; the
        // blocking Future.get then waits on an IO thread, and the result comes back on the main
        // thread.
        Single.just(ImageLoader.with(this)
                .asBitmap()
                .load(new ImageResource(contentInfo.getPreview(), getFilesDir().getPath() + "/emoji_resource_cache"))
                .submit())
                .subscribeOn(Schedulers.io())
                .map(Future::get)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Bitmap>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    private void addPreview(Bitmap bitmap) {
                        addEmojiToPreview(bitmap, contentInfo);
                    }

                    @Override
                    public void onSuccess(@NonNull Bitmap bitmap) {
                        addPreview(bitmap);
                    }

                    // A failed fetch only logs and shows a toast; the sticker is not added and
                    // selectedEmojis is left unchanged.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("EmojiActivity", "onError: ", e);
                        showToast(getString(R.string.net_error));
                    }
                });
    }

    /**
     * List entry and preview view are added together with the same map id, which onEmojiRemoved
     * later uses to match them.
     */
    private void addEmojiToPreview(Bitmap resource, ContentInfoBean contentInfo) {
        selectedEmojis.add(contentInfo);
        previewContainer.addEmojiView(resource, contentInfo.getMapid());
    }

    /**
     * Catalog strip: one row per child module of the current module data, with the selected row
     * showing its back image and a visible tag.
     */
    private class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder> {

        ModuleDataBean moduleData;

        @NonNull
        @Override
        public CatalogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CatalogViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_emoji_catalog, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CatalogViewHolder holder, int position) {
            // The selected row uses the banner's back image and the others use the icon; a module
            // without banner info loads an empty URL and shows only the placeholder.
            BannerBean bannerBean = Objects.requireNonNull(moduleData).getChildmodules().get(position).getBannerInfo();
            boolean selected = position == selectedIndex;

            holder.bindImage(bannerBean != null && selected ? bannerBean.getBackImage() : bannerBean != null ? bannerBean.getIcon() : "", selected);
        }

        @Override
        public int getItemCount() {
            // Counts zero until module data with child modules has arrived, so binding never reads
            // a null list.
            return moduleData != null && moduleData.getChildmodules() != null ? moduleData.getChildmodules().size() : 0;
        }

        class CatalogViewHolder extends RecyclerView.ViewHolder {

            ImageView catalogImage;

            ImageView catalogTag;

            CatalogViewHolder(@NonNull View itemView) {
                super(itemView);
                catalogImage = itemView.findViewById(R.id.item_emoji_catalog_img);
                catalogTag = itemView.findViewById(R.id.item_emoji_catalog_tag);
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View v) {
                // -1 means the holder is no longer bound to a position. The position is published
                // before the module id, so observers of selectedPosition run before the id
                // changes.
                if (getAdapterPosition() != -1) {
                    ((EmojiViewModel) presenter).selectedPosition.setValue(getAdapterPosition());
                    ((EmojiViewModel) presenter).selectedModuleId.setValue(moduleData.getChildmodules().get(getAdapterPosition()).getModuleId());
                }
            }

            /**
             * Images are cached under the emoji_resource_cache folder, and the tag view is set to
             * INVISIBLE rather than GONE, so the row keeps the same size either way.
             */
            void bindImage(String url, boolean selected) {
                ImageLoader.with(EmojiActivity.this)
                        .load(new ImageResource(url, getFilesDir().getPath() + "/emoji_resource_cache"))
                        .placeholder(R.mipmap.stricker_default)
                        .into(catalogImage);

                if (selected) {
                    catalogTag.setVisibility(View.VISIBLE);
                } else {
                    catalogTag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Emoji grid for the currently selected catalog; tapping a cell adds that sticker to the
     * preview once its icon has loaded.
     */
    private class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        ModuleDataBean catalogData;

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EmojiViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_emoji, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            ContentBean contentBean = Objects.requireNonNull(catalogData).getContents().get(position);
            // A charge type other than zero marks the emoji as paid for the VIP tag.
            holder.bindIcon(contentBean.getContentInfo().getIcon(), contentBean.getContentInfo().getChargetype() != 0);
        }

        @Override
        public int getItemCount() {
            // While no catalog is selected the grid stays empty even if data is present.
            return selectedIndex != -1 && catalogData != null && catalogData.getContents() != null
                    ? catalogData.getContents().size()
                    : 0;
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {

            ImageView emojiImage;

            ImageView vipTag;

            /**
             * True only once the real icon has been delivered to this holder; taps are ignored
             * until then.
             */
            boolean loaded;

            EmojiViewHolder(@NonNull View itemView) {
                super(itemView);
                loaded = false;
                emojiImage = itemView.findViewById(R.id.item_emoji_img);
                vipTag = itemView.findViewById(R.id.item_emoji_vip);
                itemView.setOnClickListener(this::onItemClick);
            }

            /**
             * Taps are ignored for unbound holders, while no catalog is selected, or before the
             * icon has loaded.
             */
            private void onItemClick(View v) {
                if (getAdapterPosition() == -1) {
                    return;
                }
                if (selectedIndex == -1) {
                    return;
                }
                if (loaded) {
                    ContentInfoBean contentInfoBean = catalogData.getContents().get(getAdapterPosition()).getContentInfo();
                    addEmoji(contentInfoBean);
                }
            }

            /**
             * loaded is reset on every bind because holders are reused for other positions; a
             * placeholder is set through the target's setDrawable rather than setResource, so
             * showing it never sets loaded.
             */
            void bindIcon(String url, boolean vip) {
                loaded = false;
                ImageLoader.with(EmojiActivity.this)
                        .load(new ImageResource(url, getFilesDir().getPath() + "/emoji_resource_cache"))
                        .placeholder(R.mipmap.stricker_default)
                        .into(new ImageViewTarget<Drawable>(emojiImage) {
                            @Override
                            protected void setResource(Drawable resource) {
                                d(resource);
                            }

                            protected void d(@Nullable Drawable drawable) {
                                if (drawable != null) {
                                    loaded = true;
                                }
                                getView().setImageDrawable(drawable);
                            }
                        });

                // The paid badge appears only for charged emojis when the VIP service reports a
                // non-VIP user; the service is looked up again on each bind.
                if (vip && !ServiceRouter.getService(IVipService.class).isVip()) {
                    vipTag.setVisibility(View.VISIBLE);
                } else {
                    vipTag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Gives the view model this activity; createPresenter depends on this factory.
     */
    public EmojiViewModel createEmojiViewModel() {
        return new EmojiViewModel(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFinishing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only dialogs tagged "return dialog" are handled; the positive button finishes without
     * setting a result, while the negative one just closes the dialog.
     */
    @Override
    public void onDialogClick(CommonDialog dialog, View view, int buttonId) {
        if ("return dialog".equals(dialog.getTag())) {
            if (view.getId() == R.id.dialog_positive) {
                dialog.dismissDialog();
                finish();
            } else if (view.getId() == R.id.dialog_negative) {
                dialog.dismissDialog();
            }
        }
    }

    @Override
    public void onDialogDismissed() {

    }
}
