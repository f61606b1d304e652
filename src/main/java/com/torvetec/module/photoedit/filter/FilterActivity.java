/*
 * Shows a photo preview with a strip of filter catalogs and a strip of filters, renders the chosen
 * filter, and returns either the edited image or the original image to the caller. The presenter
 * loads catalogs and their filters and reports back through onCatalogsLoaded, onCatalogReady,
 * finishActivity and onFilterLoadFailed. The activity holds the highlighted and applied catalog
 * and filter indexes, and both adapters read these when binding. Picking a filter runs
 * processFilter, an image request whose target callbacks set processing, resultCached and
 * processedDrawable. applyFilterResult then checks those values on the main thread before it shows
 * the result. Saving passes the drawn preview to the presenter, or finishes with the source uri.
 */
package com.torvetec.module.photoedit.filter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torvetec.module.common.CommonSp;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.AnimatorUtils;
import com.torvetec.module.common.util.ClickUtils;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.common.widget.ImagePasteLayout;
import com.torvetec.module.common.widget.SquareImageView;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.image.glide.GlideRequest;
import com.torvetec.module.framework.image.glide.transformation.BlurTransformation;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.Filter;
import com.torvetec.module.photoedit.filter.processor.FilterCatalog;
import com.torvetec.module.photoedit.filter.processor.FilterTransformation;
import com.torvetec.module.photoedit.filter.processor.ImageFilter;
import com.torvetec.module.photoedit.filter.processor.NullFilter;
import com.torvetec.module.photoedit.filter.processor.OriginalFilter;
import com.torvetec.module.photoedit.filter.processor.SketchProcessor;
import com.torvetec.module.photoedit.filter.processor.age.AgeFilter;
import com.torvetec.module.photoedit.filter.processor.hair.HairFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜界面
 */
public class FilterActivity extends CommonActivity<BasePresenter2>
        implements DialogFragmentInterface.OnDialogClickListener {
    private RecyclerView catalogueRecycler;
    private RecyclerView filterSelectorRecycler;
    private CatalogAdapter catalogAdapter;
    private FilterAdapter filterAdapter;
    private MultiStateLayout bottomContainerState;
    private MultiStateLayout filterSelectorState;
    private ImagePasteLayout previewLayout;
    private View maskView;
    private View unlockView;
    private ImageView maskImage;
    private FrameLayout loadingLayout;

    // 广告容器
    private FrameLayout adContainerMid;

    // AutoEnter
    private boolean autoEnter = false;
    /**
     * -1 means the screen was opened by start with no target; initBundle reads the auto_enter_to
     * extra into this field and derives autoEnter from it.
     */
    private int autoEnterTo = -1;
    /**
     * Stays true until the first onCatalogReady. While it is true, startLoading shows the
     * full-screen cover, and in auto-enter mode a load failure closes the screen instead of
     * showing a retry state.
     */
    private boolean firstLoad = true;

    /**
     * When true, applyFilterResult holds back a finished render; selectFilter and
     * applyUnlockedFilter reset it to false.
     */
    private boolean adLoading = false;
    /**
     * Set from the moment a filter request starts loading until it succeeds or fails;
     * applyFilterResult waits while it is true.
     */
    private boolean processing = false;
    /**
     * False only after a failed filter request. applyFilterResult then takes its error path, and
     * selectFilter stops skipping a repeat pick of the same index.
     */
    private boolean resultCached = true;

    /**
     * Target of the filter request in flight, or null once it has finished or been cleared;
     * cancelProcess uses it to drop a pending request.
     */
    private CustomViewTarget<ImageView, Drawable>
            processTarget = null;
    /**
     * Holds the last successful render, the error drawable after a failure, or null while loading
     * or while the unfiltered image is shown.
     */
    private Drawable processedDrawable = null;

    // 分类位置
    private int catalogIndex;
    // 滤镜位置
    private int filterIndex;

    // 最终确认的分类位置和滤镜位置(用来还原选择的)
    private int appliedCatalogIndex;
    /**
     * selectFilter sets both applied indexes together. getCurrentFilter, finishWithResult and
     * selectCatalog read them, while catalogIndex and filterIndex only track what is highlighted.
     */
    private int appliedFilterIndex;

    /**
     * onCatalogsLoaded replaces the contents in place, and each replacement is followed by
     * notifyDataSetChanged on both adapters, which read this list directly.
     */
    private final List<FilterCatalog> catalogs = new ArrayList<>();
    /**
     * Source image from the uri_image extra. Every preview, blur and filter request loads from it,
     * and it is returned as-is when no new image is saved.
     */
    private Uri imageUri;

    /**
     * Scale animator for the unlock mask; each setMaskVisible call cancels and clears it first.
     */
    private Animator maskAnimator;
    /**
     * Preferences store holding one boolean per catalog type, under keys built by getAnimationKey.
     */
    private CommonSp animationHelper;

    /**
     * Builds the presenter through onAdClosed, which reads imageUri without a null check, so
     * imageUri has to be set when the base class calls this.
     */
    @Override
    public BasePresenter createPresenter() {
        return onAdClosed();
    }

    /**
     * Opens the screen without auto-enter, so autoEnterTo stays -1. enterFrom is used only for
     * analytics in initBundle, and the result comes back to the caller under requestCode.
     */
    public static void start(Activity activity, Uri uri, int enterFrom, int requestCode) {
        Intent intent = createIntent(activity, uri);
        intent.putExtra("enter_from", enterFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Like start, but autoEnterTo also picks the catalog opened first and triggers a filter pick
     * once that catalog is ready. It also changes how load failures and exits behave.
     */
    public static void startWithAutoEnter(Activity activity, Uri uri, int enterFrom, int autoEnterTo, int requestCode) {
        Intent intent = createIntent(activity, uri);
        intent.putExtra("enter_from", enterFrom);
        intent.putExtra("auto_enter_to", autoEnterTo);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent createIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, FilterActivity.class);
        intent.putExtra("uri_image", uri);
        return intent;
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NONE;
    }

    /**
     * Reads the launch extras. With no image uri it finishes at once and returns, so
     * animationHelper stays unset on that path. In auto-enter mode it sends one analytics event
     * chosen by autoEnterTo, and for values 1 and 2 also by enterFrom; other combinations send
     * nothing.
     */
    @Override
    public void initBundle(Bundle intentExtras) {
        // 获取新图uri
        Intent intent = getIntent();
        autoEnterTo = intent.getIntExtra("auto_enter_to", -1);
        autoEnter = autoEnterTo != -1;
        imageUri = intent.getParcelableExtra("uri_image");
        if (imageUri == null) {
            finishWithoutResult();
            return;
        }

        animationHelper = CommonSp.getInstance(this);

        int enterFrom = intent.getIntExtra("enter_from", 0);
        if (autoEnter) {
            switch (autoEnterTo) {
                case 1:
                    if (enterFrom == 101) {
                        AnalyticsReporter.reportEditFilter("1");
                    } else if (enterFrom == 9) {
                        AnalyticsReporter.reportEditFilter("2");
                    } else {
                        AnalyticsReporter.reportEditFilter("3");
                    }
                    break;
                case 2:
                    if (enterFrom == 2) {
                        AnalyticsReporter.reportEditOld("1");
                    } else if (enterFrom == 102) {
                        AnalyticsReporter.reportEditOld("4");
                    } else if (enterFrom == 103) {
                        AnalyticsReporter.reportEditOld("5");
                    }
                    break;
                case 6:
                    AnalyticsReporter.reportByName("young_f000");
                    break;
                case 8:
                    AnalyticsReporter.reportByName("hair_f000");
                    break;
                case 9:
                    AnalyticsReporter.reportByName("gender_f000");
                    break;
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_filter;
    }

    /**
     * Binds the views, sets up both horizontal lists and the two state layouts, hides the mask,
     * and loads the unfiltered image. Both adapters read the activity's catalog list, so they show
     * nothing until onCatalogsLoaded fills it.
     */
    @Override
    public void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.tv_save).setOnClickListener(this::onSaveClicked);

        // 滤镜目录列表
        catalogueRecycler = findViewById(R.id.filer_catalogue);
        catalogueRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        catalogAdapter = new CatalogAdapter();
        catalogueRecycler.setAdapter(catalogAdapter);

        // 滤镜选择器
        filterSelectorRecycler = findViewById(R.id.filter_selector);
        filterSelectorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        filterSelectorRecycler.setAdapter(filterAdapter);

        // 停止滤镜列表闪动
        RecyclerView.ItemAnimator itemAnimator = filterSelectorRecycler.getItemAnimator();
        // With change animations off, notifyItemChanged on a selection change rebinds the row
        // without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // 解锁蒙层
        maskView = findViewById(R.id.filter_unlock_mask);
        unlockView = maskView.findViewById(R.id.filter_tv_unlock);
        maskImage = maskView.findViewById(R.id.filter_mask_click);
        unlockView.setOnClickListener(this::onUnlockClicked);

        //loading
        loadingLayout = findViewById(R.id.filter_loading);
        // Consumes taps on the loading cover so views beneath it cannot be clicked while it is
        // shown.
        loadingLayout.setOnClickListener(v -> onNoOpClicked(v));

        ///////////// Loading UI /////////////
        int iconHeight = DensityUtils.dp2px(22.0F);
        //初始化bottomContainerState
        bottomContainerState = findViewById(R.id.cl_bottom_container);
        // Both state layouts get the same setup: error and loading tips are hidden, and their
        // icons shrink to 22dp squares, which is 66px at a density of 3.0.
        bottomContainerState.findViewById(R.id.emoji_error_layout_tv_tips).setVisibility(View.GONE);
        View errorImage = bottomContainerState.findViewById(R.id.emoji_error_layout_iv_refresh);
        ViewGroup.LayoutParams errorLayoutParams = errorImage.getLayoutParams();
        errorLayoutParams.height = iconHeight;
        errorLayoutParams.width = iconHeight;
        errorImage.setLayoutParams(errorLayoutParams);
        bottomContainerState.findViewById(R.id.emoji_error_layout).setBackground(null);
        bottomContainerState.findViewById(R.id.common_loading_layout_tv_tips).setVisibility(View.GONE);
        View loadingImage = bottomContainerState.findViewById(R.id.common_loading_layout_rv_loading);
        ViewGroup.LayoutParams lpLoading = loadingImage.getLayoutParams();
        lpLoading.height = iconHeight;
        lpLoading.width = iconHeight;
        loadingImage.setLayoutParams(lpLoading);

        filterSelectorState = findViewById(R.id.filter_activity_msl_filter_selector);
        filterSelectorState.findViewById(R.id.emoji_error_layout_tv_tips).setVisibility(View.GONE);
        View selectorErrorImage = filterSelectorState.findViewById(R.id.emoji_error_layout_iv_refresh);
        ViewGroup.LayoutParams selectorErrorParams = selectorErrorImage.getLayoutParams();
        selectorErrorParams.height = iconHeight;
        selectorErrorParams.width = iconHeight;
        selectorErrorImage.setLayoutParams(selectorErrorParams);
        filterSelectorState.findViewById(R.id.emoji_error_layout).setBackground(null);
        filterSelectorState.findViewById(R.id.common_loading_layout_tv_tips).setVisibility(View.GONE);
        View selectorLoadingImage = filterSelectorState.findViewById(R.id.common_loading_layout_rv_loading);
        ViewGroup.LayoutParams selectorLoadingParams = selectorLoadingImage.getLayoutParams();
        selectorLoadingParams.height = iconHeight;
        selectorLoadingParams.width = iconHeight;
        selectorLoadingImage.setLayoutParams(selectorLoadingParams);

        // 广告容器中
        adContainerMid = findViewById(R.id.ff_ad_container_mid);

        // 滤镜预览
        previewLayout = findViewById(R.id.filter_preview);
        previewLayout.setEnableGesture(true);
        previewLayout.setEnableAutoSelect(true);
        // The preview background is a SquareImageView with CENTER_CROP; every later request
        // targets this view through getBackgroundImage.
        ImageView previewImage = new SquareImageView(this);
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImage.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        previewLayout.setBackgroundImage(previewImage);

        // 隐藏蒙层
        setMaskVisible(false);

        // 初始化画布
        processFilter(null);
    }

    // 保存按钮点击事件, 将最终效果输出
    private void onSaveClicked(View view) {
        // Ignored while the loading cover is shown, so a save waits until processing has ended.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // getCurrentFilter reads the applied indexes. A null result is not an OriginalFilter, so
        // it goes to the first branch.
        Filter filter = getCurrentFilter();
        if (!(filter instanceof OriginalFilter)) {
            if (isFreeFilter(filter)) {
                // getDrawBitmap captures the preview as drawn, including any overlay child such as
                // the hair layer, and the presenter saves that bitmap.
                Bitmap bitmap = previewLayout.getDrawBitmap();
                ((FilterPresenter) presenter).saveFilteredImage(bitmap);
            } else {
                // Without a rendered effect, the unchanged source uri is returned as the result.
                finishWithResult(true, imageUri);
            }
        } else {
            finishWithResult(true, imageUri);
        }
        // Sent for every save tap that passes the loading check, whichever branch ran.
        AnalyticsReporter.reportEditSure("1");
    }

    /**
     * Sends one unlock analytics event chosen by the current catalog type, then runs the unlock
     * path.
     */
    private void onUnlockClicked(View view) {
        switch (getCatalogType()) {
            case 2: /* 复古怀旧 */
                AnalyticsReporter.reportByName("old_vip_a000");
                break;
            case 3: /* 年龄变换 */
                AnalyticsReporter.reportByName("young_vip_a000");
                break;
            case 4: /* 性别变换 */
                AnalyticsReporter.reportByName("gender_vip_a000");
                break;
            case 5: /* 换发色 */
                AnalyticsReporter.reportByName("hair_vip_a000");
                break;
            default: /* 美型滤镜打点 */
                AnalyticsReporter.reportByName("filter_vip_a000");
                break;
        }

        // 解锁滤镜
        applyUnlockedFilter();
    }

    /**
     * Each error layout retries its own level: the bottom container reloads all catalogs, and the
     * filter strip reloads only the current catalog.
     */
    @Override
    public void initListeners() {
        // 底部选择器错误界面
        bottomContainerState.findViewById(R.id.emoji_error_layout).setOnClickListener(this::onLoadingRetryClicked);
        filterSelectorState.findViewById(R.id.emoji_error_layout).setOnClickListener(this::onRetryClick);
    }

    // bottom的网络错误 点击重试
    private void onLoadingRetryClicked(View view) {
        startLoading();
    }

    // filter_selector的错误界面点击事件
    private void onRetryClick(View view) {
        // 重新加载当前目录
        refreshFilterState();
    }

    /**
     * Creates the presenter from the image path. createPresenter calls it, and it dereferences
     * imageUri directly.
     */
    public FilterPresenter onAdClosed() {
        return new FilterPresenter(this, imageUri.getPath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If finishing was already requested, as initBundle does when the uri extra is missing,
        // catalog loading is skipped.
        if (isFinishing()) {
            return;
        }

        startLoading();

        HandlerUtils.post(this, FilterActivity::logFilterShow);
    }

    private static void logFilterShow() {
        AnalyticsReporter.reportByName("filter_show");
    }

    /**
     * Clears any pending filter request so its callbacks no longer update this activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelProcess();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; the confirmation dialog decides.
        showExitDialog();
    }

    @Override
    public void onDialogClick(CommonDialog dialog, View v, int which) {
        // Only the positive button exits. In auto-enter mode the presenter's onExit handles it;
        // otherwise the screen finishes through finishWithoutResult. Either button dismisses the
        // dialog.
        if (v.getId() == R.id.dialog_positive) {
            if (autoEnter) {
                ((FilterPresenter) presenter).onExit();
            } else {
                finishWithoutResult();
            }
        }
        dialog.dismiss();
    }

    private static void onNoOpClicked(View v) {
        // 空点击, 用于拦截事件
    }

    private void onBackClicked(View view) {
        showExitDialog();
    }

    /**
     * 分类列表加载完成时调用
     *
     * @param targetCatalogs 目录列表
     */
    public void onCatalogsLoaded(List<FilterCatalog> targetCatalogs) {
        // Ignored when finishing. Otherwise it replaces the catalog list and resets the
        // highlighted catalog and filter to 0, while the applied indexes keep their old values.
        if (isFinishing()) {
            return;
        }

        catalogs.clear();
        catalogs.addAll(targetCatalogs);

        catalogIndex = 0;
        filterIndex = 0;

        // 定位到目标catalog
        if (firstLoad && autoEnter) {
            // Only the first load in auto-enter mode jumps to a catalog. autoEnterTo maps to a
            // catalog id, and the first catalog with that id becomes current; for example,
            // autoEnterTo 8 looks for id 121741. With no match, or a value outside the five cases,
            // catalog 0 stays current.
            int targetCatalogId;
            switch (autoEnterTo) {
                case 2:
                    targetCatalogId = 115021;
                    break;
                case 6:
                    targetCatalogId = 6792;
                    break;
                case 9:
                    targetCatalogId = 6793;
                    break;
                case 8:
                    targetCatalogId = 121741;
                    break;
                case 1:
                    targetCatalogId = 6791;
                    break;
                default:
                    targetCatalogId = -1;
                    break;
            }
            if (targetCatalogId != -1) {
                for (FilterCatalog catalog : targetCatalogs) {
                    if (catalog.getId() == targetCatalogId) {
                        catalogIndex = targetCatalogs.indexOf(catalog);
                        break;
                    }
                }
            }
        }

        // 更新目录列表
        catalogAdapter.notifyDataSetChanged();

        // 更新选择器列表
        filterAdapter.notifyDataSetChanged();

        //对目录列表进行滚动
        if (catalogIndex != 0) {
            catalogueRecycler.scrollToPosition(catalogIndex);
        }

        // State 1 replaces the loading state that startLoading set on the bottom strip.
        // refreshFilterState then asks for the current catalog's filters if it has none yet.
        bottomContainerState.switchState(1);
        //  加载目录对应的滤镜列表
        refreshFilterState();
    }

    /**
     * 有分类准备完成后调用, 更新目录中的滤镜列表
     *
     * @param filterCatalog 目录
     */
    public void onCatalogReady(FilterCatalog filterCatalog) {
        // Called when a catalog's filters are ready. The filter strip refreshes only when that
        // catalog is the one shown; other catalogs are displayed once selectCatalog switches to
        // them.
        if (isFinishing()) {
            return;
        }

        // The field is copied and cleared at once, so only the first call does the first-load work
        // below, and later failures no longer close an auto-enter screen.
        boolean firstLoad = this.firstLoad;
        this.firstLoad = false;

        //去掉loading界面
        if (firstLoad) {
            // The cover is hidden before the auto-enter pick below, because selectFilter refuses
            // to run while the cover is visible.
            loadingLayout.setBackground(null);
            loadingLayout.setVisibility(View.GONE);
        }

        // 判断index是否是当前选中的
        int index = catalogs.indexOf(filterCatalog);
        if (catalogIndex == index) {
            filterAdapter.notifyDataSetChanged();

            //正常显示滤镜列表
            filterSelectorState.switchState(1);
        }

        // In auto-enter mode the first ready catalog triggers selectFilter(1), the second entry of
        // the current catalog. With only one entry, selectFilter's bounds check makes this a
        // no-op.
        if (firstLoad && autoEnter) {
            // 自动进入模式下, 直接应用第一个滤镜
            if (filterCatalog.getFilters().size() > 0) {
                selectFilter(1);
            }
        }
    }

    public void finishActivity() {
        // Runs when catalogs fail to load. During the first auto-enter load the screen closes;
        // otherwise the bottom strip switches to error state 3, and tapping it runs startLoading
        // again.
        if (isFinishing()) {
            return;
        }

        // loading失败
        if (firstLoad && autoEnter) {
            finishWithoutResult();
        } else {
            bottomContainerState.switchState(3);
        }
    }

    public void onFilterLoadFailed() {
        // Same split for a failed filter list. A first auto-enter load closes the screen;
        // otherwise the filter strip shows its error state, and tapping it reloads the current
        // catalog.
        if (isFinishing()) {
            return;
        }

        if (firstLoad && autoEnter) {
            finishWithoutResult();
        } else {
            filterSelectorState.switchState(3);
        }
    }

    public void finishWithResult(boolean success, Uri newImageUri) {
        // On success with a uri, returns RESULT_OK with the uri as data, and is_use_vip set when
        // the applied filter's level is not -1. Any other case shows a save-failed toast and sets
        // RESULT_CANCELED, which finishWithError replaces with 4343 in auto-enter mode.
        if (success && newImageUri != null) {
            boolean isVipFilter = false;
            // 保存结果的时候, 记录是否使用了VIP
            if (catalogs.size() > 0) {
                // Uses the applied indexes, not the highlighted ones, so the flag describes the
                // filter that was applied even if the user then browsed another catalog.
                FilterCatalog filterCatalog = catalogs.get(appliedCatalogIndex);
                if (filterCatalog.getFilters() != null && filterCatalog.getFilters().size() > 0) {
                    Filter filter = filterCatalog.getFilterAt(appliedFilterIndex);
                    if (filter != null && filter.getLevel() != -1) {
                        isVipFilter = true;
                    }
                }
            }
            // 保存成功, 返回结果
            Intent intent = new Intent();
            intent.setData(newImageUri);
            intent.putExtra("is_use_vip", isVipFilter);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // 保存失败, 提示用户并退出界面
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finishWithoutResult();
        }
    }

    public void finishEditing() {
        finishWithoutResult();
    }

    /**
     * Shows the full-screen cover only before the first ready catalog, puts the bottom strip into
     * loading state 4, and asks the presenter for catalogs.
     */
    private void startLoading() {
        if (firstLoad) {
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_color));
            loadingLayout.setVisibility(View.VISIBLE);
        }
        bottomContainerState.switchState(4);
        ((FilterPresenter) presenter).loadCatalogs();
    }

    // 刷新分类下界面的状态
    private void refreshFilterState() {
        // A catalog counts as unloaded when it has no filters, or only one OriginalFilter entry.
        // The strip then shows loading and the presenter is asked to fill it. A catalog with two
        // entries is shown as it is.
        FilterCatalog catalog = catalogs.get(catalogIndex);
        int count = catalog.getFilterCount();
        if (count <= 0 || (count == 1 && catalog.getFilterAt(0) instanceof OriginalFilter)) {
            //进行loading的状态
            filterSelectorState.switchState(4);

            // 没有内容, 需要重新加载catalog的内容
            ((FilterPresenter) presenter).onCatalogReady(catalog);
        } else {
            //正常显示滤镜列表
            filterSelectorState.switchState(1);
        }
    }

    //选择目录
    private void selectCatalog(int targetCatalogIndex) {
        //判断Index的合法性
        if (targetCatalogIndex < 0 || targetCatalogIndex >= catalogs.size()) {
            return;
        }

        //判断是否切换
        if (catalogIndex == targetCatalogIndex) {
            return;
        }

        //更新分类View
        int oldCatalogIndex = catalogIndex;
        // Both the old and the new catalog rows are rebound so the highlight moves.
        catalogIndex = targetCatalogIndex;

        // 更新Catalog
        catalogAdapter.notifyItemChanged(oldCatalogIndex);
        catalogAdapter.notifyItemChanged(catalogIndex);

        // Filter通知刷新
        int oldCount = catalogs.get(oldCatalogIndex).getFilterCount();
        int newCount = catalogs.get(catalogIndex).getFilterCount();
        // One filter adapter serves every catalog, so the count change is reported as a removed or
        // inserted range before the rest is rebound. Going from 5 filters to 3 removes positions 3
        // and 4, then rebinds 0 to 2; equal counts insert an empty range.
        if (newCount < oldCount) {
            filterAdapter.notifyItemRangeRemoved(newCount, oldCount - newCount);
        } else {
            filterAdapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
        }
        filterAdapter.notifyItemRangeChanged(0, newCount);

        // Filter定位
        FilterCatalog appliedCatalog = catalogs.get(appliedCatalogIndex);
        Filter appliedFilter = appliedCatalog.getFilterAt(appliedFilterIndex);
        // If the applied filter is in another catalog and is not the original, nothing is
        // highlighted (-1) and the list scrolls to its start. Otherwise the applied index is
        // highlighted and scrolled to, even when the catalogs differ.
        if (catalogIndex != appliedCatalogIndex && !(appliedFilter instanceof OriginalFilter)) {
            filterIndex = -1;
            //  这里要先初始化到0位置
            filterSelectorRecycler.smoothScrollToPosition(0);
        } else {
            filterIndex = appliedFilterIndex;
            filterSelectorRecycler.smoothScrollToPosition(filterIndex);
        }

        // 刷新状态
        refreshFilterState();

        // The type only drives analytics here. Any known type sends a tab event, and types 2 to 5
        // also send a named event; type 2 reports only when opened with autoEnterTo 2.
        int type = getCatalogType();
        // 美型滤镜打点
        if (type != 0) {
            AnalyticsReporter.reportWithValue("filter_tab_cli", type);
        }
        switch (type) {
            case 2:
                if (autoEnterTo == 2) {
                    AnalyticsReporter.reportEditOld(autoEnter ? "2" : "3");
                }
                break;
            case 3:
                AnalyticsReporter.reportByName("young_f000");
                break;
            case 4:
                AnalyticsReporter.reportByName("gender_f000");
                break;
            case 5:
                AnalyticsReporter.reportByName("hair_f000");
                break;
        }
    }

    /**
     * Returns true for every filter, including null.
     */
    private boolean isFreeFilter(Filter filter) {
        return true;
    }

    /**
     * Refuses while the loading cover is up, skips a repeat of the highlighted index unless the
     * last result failed, and rejects out-of-range indexes and NullFilter entries. It then records
     * the new indexes as applied and starts the render.
     */
    private void selectFilter(int targetFilterIndex) {
        // loading中, 不让换
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, getString(R.string.loading), Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断是否切换
        if (targetFilterIndex == filterIndex && resultCached) {
            return;
        }

        FilterCatalog catalog = catalogs.get(catalogIndex);
        if (targetFilterIndex < 0 || targetFilterIndex >= catalog.getFilterCount()) {
            return;
        }

        Filter filter = catalog.getFilterAt(targetFilterIndex);

        // 当选择空滤镜时，直接return
        if (filter instanceof NullFilter) {
            showToast(getString(R.string.unsupport_filter));
            return;
        }

        // 切换Filter选中状态
        adLoading = false;
        ((FilterPresenter) presenter).onPause();
        int oldFilterIndex = filterIndex;
        filterIndex = targetFilterIndex;
        // Both rows are rebound so the selection mask moves from the old item to the new one.
        filterAdapter.notifyItemChanged(oldFilterIndex);
        filterAdapter.notifyItemChanged(filterIndex);

        // 保存应用的Filter&Catalog
        appliedCatalogIndex = catalogIndex;
        // getCurrentFilter, saving, and the identity check in applyFilterResult all read these
        // applied indexes, so they are set before processing starts.
        appliedFilterIndex = filterIndex;

        // 判断是否免费
        if (isFreeFilter(filter)) {
            // 免费Filter, 隐藏蒙板, 直接使用
            setMaskVisible(false);
            // processFilter only starts the request; its callbacks later call applyFilterResult
            // with this same filter.
            processFilter(filter);
        } else {
            // VIP Filter, 显示蒙板, 模糊显示
            setMaskVisible(true);
            applyBlurFilter();
        }
    }

    // 应用VIP滤镜
    private void applyUnlockedFilter() {
        // 获得当前的滤镜
        Filter filter = getCurrentFilter();

        // 判断滤镜是否VIP
        if (!isFreeFilter(filter)) {
            // 触发VIP逻辑
            adLoading = false;
            // For a filter that is not free, this records the unlock, starts the render, and
            // checks for a result at once. The request callbacks check again when the render ends.
            reportVipSuccess(filter);

            // 直接应用滤镜
            processFilter(filter);

            applyFilterResult(filter);

            if (getCatalogType() == 2) {
                AnalyticsReporter.reportByName("ed_old_vip_sure_a000");
            } else {
                AnalyticsReporter.reportByName("ed_filter_vip_sure_a000");
            }
        }

        // 保存动画已经显示过了
        saveAnimationFlag();

        // The mask ends up visible in every case. saveAnimationFlag has already stored this
        // catalog type's flag, so setMaskVisible keeps the hint image hidden.
        setMaskVisible(true);
    }

    // 应用滤镜
    private void applyFilterResult(Filter filter) {
        // Shows a finished render only when every check passes. It may be called from any thread
        // and re-runs itself on the main thread through applyFilterDelayed, since it touches
        // views.
        if (!HandlerUtils.isMainThread()) {
            HandlerUtils.runOnMainThread(() -> applyFilterDelayed(filter));
            return;
        }

        if (isFinishing() || isDestroyed()) {
            return;
        }

        // 检查当前过滤器是否变更, 防止多线程问题
        Filter selected = getCurrentFilter();
        // Identity comparison: a render started for an earlier pick is dropped once another filter
        // has been applied, so a late callback cannot replace the current preview.
        if (selected != filter) {
            Logger.debug("Filter", "检查滤镜处理结果: 当前选择滤镜不等于处理完成后的滤镜, 不处理");
            Logger.debug("Filter", "- selected : " + selected);
            Logger.debug("Filter", "- filter   : " + filter);
            return;
        }

        // 检查当前广告是否加载完成, 没有加载完成则不执行
        if (adLoading) {
            Logger.debug("Filter", "检查滤镜处理结果: 广告正在加载中");
            return;
        }

        // 检查当前滤镜是否还在处理中
        if (processing) {
            Logger.debug("Filter", "");
            return;
        }

        // 确认处理完成, 显示图片
        if (resultCached && processedDrawable != null) {
            Logger.debug("Filter", "检查滤镜处理结果: 已处理完成, 展示缓存的处理结果");
            setMaskVisible(false);

            // A hair result is an overlay rather than a full image, so showPreviewLayer stacks it
            // on top of the original.
            if (filter instanceof HairFilter) {
                HairFilter hairFilter = (HairFilter) filter;
                HairFilter.HairPlacement placement = hairFilter.getPlacement();
                int layerWidth = previewLayout.getWidth();

                // The layer is 3:4 width to height; a 1080px wide preview gives 1080 / 3 * 4 =
                // 1440px.
                int layerHeight = (int) ((float) layerWidth / 3f * 4f);

                // 要在预览界面上生成图片
                Handler handler = new Handler(Looper.getMainLooper());
                // Posting defers the overlay to a later main-loop pass, after this call has
                // returned.
                handler.post(() -> showPreviewLayer(layerWidth, layerHeight, placement));
            } else {
                previewLayout.setBackgroundImage(processedDrawable);
            }

        } else {
            Logger.error("Filter", "");
            int messageId = R.string.something_wrong;
            // A disabled ImageFilter gets the face-recognition message instead of the generic one.
            if (filter instanceof ImageFilter && ((ImageFilter) filter).isDisabled()) {
                messageId = R.string.face_recognize_failed;
            }

            showToast(getString(messageId));
            // finishWithError(true) puts error_bool into the result intent; that intent becomes
            // the result only in auto-enter mode, with code 4343.
            finishWithError(true);
        }
    }

    /**
     * 在主线程中重新检查滤镜处理结果
     */
    private void applyFilterDelayed(Filter filter) {
        applyFilterResult(filter);
    }

    /**
     * Reloads the untouched image as the background at the layer size, then adds the render as a
     * child view placed by the HairPlacement. A zero width or height becomes WRAP_CONTENT, and the
     * vertical offset moves up by a sixth of the preview width, 180px for a 1080px preview.
     */
    private void showPreviewLayer(int width, int height, HairFilter.HairPlacement placement) {

        ImageLoader.with(this)
                .load(imageUri)
                .override(width, height)
                .asDrawable()
                .into(previewLayout.getBackgroundImage());

        ImageView imageView = new ImageView(this);
        previewLayout.addView(imageView, new FrameLayout.LayoutParams(
                placement.width != 0 ? placement.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                placement.height != 0 ? placement.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageDrawable(processedDrawable);
        imageView.setTranslationX(placement.offsetX);
        imageView.setTranslationY(placement.offsetY - previewLayout.getWidth() / 6f);
        imageView.setRotation(placement.angle);
    }

    /**
     * Rebinds the filter's row and calls applyFilterLevel with a value chosen by catalog type,
     * sending a matching analytics event. The row is located in the applied catalog's list.
     */
    private void reportVipSuccess(Filter filter) {
        Logger.debug("Filter", "" + filter.getFilterId() + " | " + filter.getTitle());

        FilterCatalog catalog = catalogs.get(appliedCatalogIndex);
        int index = catalog.getFilters().indexOf(filter);
        filterAdapter.notifyItemChanged(index);

        // 解锁处理
        switch (getCatalogType()) {
            case 2: /* 复古怀旧 */
                ((FilterPresenter) presenter).applyFilterLevel(filter, 1);
                AnalyticsReporter.reportByName("");
                break;
            case 3: /* 年龄变换 */
                ((FilterPresenter) presenter).applyFilterLevel(filter, 5);
                AnalyticsReporter.reportByName("young_vip_suc");
                break;
            case 4: /* 性别变换 */
                ((FilterPresenter) presenter).applyFilterLevel(filter, 8);
                AnalyticsReporter.reportByName("gender_vip_suc");
                break;
            case 5: /* 换发色 */
                ((FilterPresenter) presenter).applyFilterLevel(filter, 7);
                AnalyticsReporter.reportByName("hair_vip_suc");
                break;
            default: /* 美型滤镜打点 */
                ((FilterPresenter) presenter).applyFilterLevel(filter, 3);
                AnalyticsReporter.reportByName("ed_filter_vip_suc");
                break;
        }
    }

    // 对滤镜进行实际的处理, 使用glide的渲染功能对Filter进行渲染
    private void processFilter(Filter filter) {
        // Renders the filter at a 3:4 size from the preview's current width. Because the previous
        // target is cleared first, the flags set by the callbacks below belong to the newest
        // request.
        cancelProcess(); // 先清空之前请求

        previewLayout.removeAllViews(); // 清空贴图
        ImageView previewImage = previewLayout.getBackgroundImage();

        int layerWidth = previewLayout.getWidth();
        int layerHeight = (int) ((float) layerWidth / 3f * 4f);

        // null and OriginalFilter load the source image straight into the view and reset the state
        // to a finished, cached run with no render stored; applyFilterResult is not called on this
        // path.
        if (filter == null || filter instanceof OriginalFilter) {
            Logger.debug("Filter", "滤镜处理成功 (NoFilter)");
            loadingLayout.setVisibility(View.GONE);
            processing = false;
            resultCached = true;
            processedDrawable = null;

            ImageLoader.with(this)
                    .load(imageUri)
                    .override(layerWidth, layerHeight)
                    .asDrawable()
                    .into(previewImage);

        } else {
            // The custom target never sets the view itself; it stores the result in
            // processedDrawable and leaves the decision to show it to applyFilterResult.
            processTarget = new CustomViewTarget<ImageView, Drawable>(previewImage) {
                @Override
                protected void onResourceLoading(Drawable placeholder) {
                    Logger.debug("Filter", "滤镜处理开始");
                    processedDrawable = null;
                    loadingLayout.setVisibility(View.VISIBLE);
                    processing = true;
                    // Setting resultCached here ensures an earlier failure does not mark this new
                    // run as failed.
                    resultCached = true;
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    Logger.debug("Filter", "");
                    processTarget = null;
                    // The error drawable is stored and resultCached is cleared, which sends
                    // applyFilterResult to its error path.
                    processedDrawable = errorDrawable;
                    loadingLayout.setVisibility(View.GONE);
                    processing = false;
                    resultCached = false;

                    // 失败处理, 图片处理失败
                    applyFilterResult(filter);
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    Logger.debug("Filter", "滤镜处理完成: " + "生成图片: " + resource);
                    processTarget = null;
                    processedDrawable = resource;
                    loadingLayout.setVisibility(View.GONE);
                    processing = false;
                    resultCached = true;

                    // 成功处理, 在加载完成之后, 尝试做一次处理
                    applyFilterResult(filter);
                }

                // Nothing to undo on clear, since this target never puts its result into the view.
                @Override
                protected void onResourceCleared(Drawable placeholder) {

                }
            };

            // FilterTransformation applies the filter inside the Glide request, and the callbacks
            // above report when it ends.
            ImageLoader.with(this)
                    .load(imageUri)
                    .override(layerWidth, layerHeight)
                    .asDrawable()
                    .transform(new FilterTransformation(filter))
                    .into(processTarget);
        }
    }

    // 对模糊滤镜进行处理
    private void applyBlurFilter() {
        // Shows a blurred copy of the source at full size, since Integer.MIN_VALUE is Glide's
        // Target.SIZE_ORIGINAL. It does not touch processTarget or the processing flags.
        Logger.debug("Filter", "滤镜处理成功 (遮罩) (BlurFilter)");
        previewLayout.removeAllViews(); // 清空贴图
        ImageView previewImage = previewLayout.getBackgroundImage();

        ImageLoader.with(this)
                .load(imageUri)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .asDrawable()
                .transform(new BlurTransformation(this))
                .into(previewImage);
    }

    /**
     * Clearing the target also stops its callbacks. Exceptions from clear are swallowed so
     * onDestroy still completes, and the field is nulled either way.
     */
    private void cancelProcess() {
        if (processTarget != null) {
            try {
                ImageLoader.with(this).clear(processTarget);
            } catch (Exception ignored) {
            }
            processTarget = null;
        }
    }

    /**
     * Returns the filter at the applied indexes, or null when either index is beyond its list,
     * such as before any catalog is loaded, when both indexes are 0 and the list is empty.
     */
    private Filter getCurrentFilter() {
        if (catalogs.size() <= appliedCatalogIndex) {
            return null;
        }
        List<Filter> filters = catalogs.get(appliedCatalogIndex).getFilters();
        if (filters.size() <= appliedFilterIndex) {
            return null;
        }
        return filters.get(appliedFilterIndex);
    }

    /**
     * Stores true under the current type's key, for example anim_filter_2 for type 2.
     */
    private void saveAnimationFlag() {
        animationHelper.putBoolean(getAnimationKey(), true);
    }

    /**
     * Hiding also hides the hint image and drops its bitmap. Showing reads the stored flag for the
     * current catalog type; only when the flag is unset is the hint image shown and passed to
     * createScaleAnimator with 1.1. Otherwise the image stays hidden and the returned animator is
     * kept for the next cancel.
     */
    private void setMaskVisible(boolean visible) {
        if (maskAnimator != null) {
            maskAnimator.cancel();
            maskAnimator = null;
        }

        maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            maskImage.setVisibility(View.GONE);
            maskImage.setImageBitmap(null);
        } else {
            boolean animated = animationHelper.getBoolean(getAnimationKey(), false);
            if (animated) {
                maskImage.setVisibility(View.GONE);
                maskImage.setImageBitmap(null);
                maskAnimator = AnimatorUtils.createScaleAnimator(1.1f);
            } else {
                maskImage.setVisibility(View.VISIBLE);
                AnimatorUtils.createScaleAnimator(1.1f, maskImage);
            }
        }
    }

    /**
     * The key follows the current catalog, so each type keeps its own flag; unknown catalogs, type
     * 0, share one key.
     */
    private String getAnimationKey() {
        return "anim_filter_" + getCatalogType();
    }

    /**
     * Maps the current catalog's id to the type code used by analytics, unlock levels and
     * animation keys. Ids -1 and -2 give 6 and 7; unknown ids, or an index past the list, give 0.
     */
    private int getCatalogType() {
        if (catalogIndex < catalogs.size()) {
            int id = catalogs.get(catalogIndex).getId();
            if (id == -1) {
                return 6;
            } else if (id == 115021) {
                // 怀旧
                return 2;
            } else if (id == 121741) {
                // 换发色
                return 5;
            } else if (id == 6791) {
                // 滤镜
                return 1;
            } else if (id == 6792) {
                // 年龄
                return 3;
            } else if (id == 6793) {
                // 性别
                return 4;
            } else if (id == -2) {
                return 7;
            }
        }
        return 0;
    }

    /**
     * Nothing to set up, matching the NONE navigation bar style returned above.
     */
    @Override
    public void setNavigationBarHelper(NavigationBarHelper helper) {
        // no op
    }

    // 显示退出对话框
    private void showExitDialog() {
        // Auto-enter sessions show a different warning text; the positive and negative buttons are
        // handled in onDialogClick.
        int hintTextId = autoEnter ?
                R.string.exit_filter_old_from_home_entrance :
                R.string.please_save_your_artwork;

        new CommonAlertDialog.Builder()
                .setNegativeButton(getString(android.R.string.cancel), R.drawable.bg_yellow_ring)
                .setPositiveButton(getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
                .setMessage(getString(hintTextId))
                .show(this, FilterActivity.class.getName());
    }

    /**
     * Cancels without the error flag; a result is set only in auto-enter mode.
     */
    private void finishWithoutResult() {
        finishWithError(false);
    }

    /**
     * Outside auto-enter mode no result is set here, so the caller gets whatever was set before,
     * which is RESULT_CANCELED with no data by default.
     */
    private void finishWithError(boolean error) {
        Intent intent = new Intent();
        if (error) {
            intent.putExtra("error_bool", true);
        }
        if (autoEnter) {
            setResult(4343, intent);
        }
        finish();
    }

    /**
     * 二级目录列表适配器
     */
    private class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder> {

        /**
         * Text colors for unselected and selected catalog names; a selected catalog also shows its
         * underline view.
         */
        private final int normalColor = Color.parseColor("#888888");
        private final int selectedColor = Color.parseColor("#FFC107");

        @Override
        public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_calalog, parent, false);
            return new CatalogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CatalogViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return catalogs.size();
        }

        class CatalogViewHolder extends RecyclerView.ViewHolder {

            ImageView catalogImage;
            TextView catalogNameText;
            View catalogLine;

            CatalogViewHolder(final View itemView) {
                super(itemView);
                catalogImage = itemView.findViewById(R.id.item_filter_catalog_img);
                catalogNameText = itemView.findViewById(R.id.item_filter_catalog_name);
                catalogLine = itemView.findViewById(R.id.item_filter_catalog_line);
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View view) {
                // getAdapterPosition is negative (NO_POSITION) when the holder has no current
                // position, and such clicks are dropped.
                int position = getAdapterPosition();
                if (position < 0) {
                    return;
                }
                selectCatalog(position);
            }

            /**
             * Binds the icon, name and highlight for one catalog. An empty icon uri hides the
             * icon; otherwise the icon loads with the filter adapter's rounded corners, so
             * filterAdapter has to exist before any catalog row binds.
             */
            void bind(int adapterPosition) {
                FilterCatalog catalog = catalogs.get(adapterPosition);
                String iconUrl = catalog.getIconUri();
                boolean selected = (adapterPosition == catalogIndex);

                if (TextUtils.isEmpty(iconUrl)) {
                    catalogImage.setVisibility(View.GONE);
                } else {
                    catalogImage.setVisibility(View.VISIBLE);
                    ImageLoader.with(FilterActivity.this)
                            .load(iconUrl)
                            .apply(new RequestOptions().transform(filterAdapter.roundCorner))
                            .asBitmap()
                            .asDrawable()
                            .into(catalogImage);
                }

                catalogNameText.setText(catalog.getName());
                catalogNameText.setTextColor(selected ? selectedColor : normalColor);
                catalogLine.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 滤镜选择器适配器
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        /**
         * Corner transform shared by catalog icons and filter thumbnails.
         */
        private final RoundedCorners roundCorner;

        /**
         * The 4.2dp radius is converted to pixels and truncated: at a density of 3.0 it is 12.6,
         * giving 12.
         */
        private FilterAdapter() {
            //圆角大小
            float roundPixelSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4.2f,
                    getResources().getDisplayMetrics()
            );
            roundCorner = new RoundedCorners((int) roundPixelSize);
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FilterViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Counts the current catalog's filters, or 0 when no catalogs are loaded or the index
            // is out of range. selectCatalog's range notifications depend on this count changing
            // with catalogIndex.
            int catalogCount = catalogs.size();
            if (catalogCount <= 0 || catalogIndex < 0 || catalogIndex >= catalogCount) {
                return 0;
            }
            FilterCatalog catalog = catalogs.get(catalogIndex);
            return catalog.getFilterCount();
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {
            ImageView previewImage;
            TextView filterNameText;
            ImageView filterMaskImage;
            View vipMark;
            ImageView ageMark;

            FilterViewHolder(final View itemView) {
                super(itemView);
                previewImage = itemView.findViewById(R.id.item_filter_preview);
                filterMaskImage = itemView.findViewById(R.id.item_filter_mask);
                filterNameText = itemView.findViewById(R.id.item_filter_name);
                vipMark = itemView.findViewById(R.id.item_filter_vip_mark);
                ageMark = itemView.findViewById(R.id.item_filter_age_mark);
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View view) {
                // Ignored without a position, or when ClickUtils.isClickAllowed returns false.
                int position = getAdapterPosition();
                if (position < 0) {
                    return;
                }
                if (ClickUtils.isClickAllowed()) {
                    selectFilter(position);
                }
            }

            void bind(int adapterPosition) {
                // Reads the current catalog, so every row has to be rebound after catalogIndex
                // changes; selectCatalog does this with notifyItemRangeChanged.
                FilterCatalog catalog = catalogs.get(catalogIndex);
                Filter filter = catalog.getFilterAt(adapterPosition);

                boolean selected = (adapterPosition == filterIndex);
                boolean isVipFilter = !isFreeFilter(filter);

                filterNameText.setText(filter.getTitle());
                vipMark.setVisibility(isVipFilter ? View.VISIBLE : View.GONE);
                filterMaskImage.setVisibility(selected ? View.VISIBLE : View.GONE);

                // 年代标签
                if (filter instanceof AgeFilter) {
                    AgeFilter ageFilter = (AgeFilter) filter;
                    // An age of 0 hides the label. 50, 60 and 70 each pick their own label, and
                    // any other non-zero age falls back to the 50s label.
                    int resId = R.mipmap.label_50s;
                    if (ageFilter.getAge() != 0) {
                        switch (ageFilter.getAge()) {
                            case 50:
                                resId = R.mipmap.label_50s;
                                break;
                            case 60:
                                resId = R.mipmap.label_60s;
                                break;
                            case 70:
                                resId = R.mipmap.label_70s;
                                break;
                        }
                        ageMark.setImageResource(resId);
                        ageMark.setVisibility(View.VISIBLE);
                    } else {
                        ageMark.setVisibility(View.GONE);
                    }
                } else {
                    ageMark.setVisibility(View.GONE);
                }

                // Thumbnails load the filter's own uri; the transform calls below apply center
                // crop, then rounding.
                GlideRequest<Drawable> request = ImageLoader.with(FilterActivity.this)
                        .load(filter.getUri())
                        .apply(new RequestOptions().transform(roundCorner))
                        .asDrawable();
                // A SketchProcessor with a fallback filter gets that filter applied to its
                // thumbnail as a third transform, after cropping and rounding. Without a fallback
                // it gets the plain thumbnail below.
                if (filter instanceof SketchProcessor) {
                    Filter baseFilter = ((SketchProcessor) filter).getFallbackFilter();
                    if (baseFilter != null) {
                        request.transform(
                                new CenterCrop(),
                                roundCorner,
                                new FilterTransformation(baseFilter)
                        ).into(previewImage);
                        return;
                    }
                }
                request.transform(
                        new CenterCrop(),
                        roundCorner
                ).into(previewImage);
            }
        }
    }
}
