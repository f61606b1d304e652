/*
 * Shows wallpapers in a horizontally paging, full-screen list where each page is a still preview
 * or, in local mode, a looping video, and lets the user like, share, save or apply the wallpaper.
 * The extras written by start or startFromWallpapers are read by createPresenter, which builds a
 * WallpaperDetailPresenter; the presenter calls back into showWallpapers, refreshItem and the
 * loading methods. The scroll listener from initViews updates currentPosition after each snap,
 * switches which video plays, and asks the presenter for more items at the end of the list. Button
 * taps on a page pass through WallPaperDetialCallback to the adapter, which opens
 * WallpaperActionDialog, and its choice returns in onDialogClick. pendingAction and
 * pendingPosition carry that choice across the permission, settings and unlock callbacks, and the
 * result of applying a wallpaper arrives through onActivityResult with request code 1 or through
 * WallpaperResultReceiver.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.SnapHelper;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.OnlineStreamViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.base.BaseRecyclerViewAdapter;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.base.BaseViewHolder;
import com.hd.wallpaper.backgrounds.livewallpaper.LiveWallpaperManager;
import com.hd.wallpaper.backgrounds.toast.ScreenUtils;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.hd.wallpaper.backgrounds.wallpaperdetial.presenter.WallpaperDetailContract;
import com.hd.wallpaper.backgrounds.wallpaperdetial.presenter.WallpaperDetailPresenter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.TagBean;
import com.torvetec.module.common.base.model.bean.WallpaperBean;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.dialog.StoragePermissionRationaleDialog;
import com.torvetec.module.common.dialog.WallpaperActionDialog;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.widget.recyclerview.FixBugLinearLayoutManager;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.framework.util.StatusBarUtil;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 壁纸详情页
 */
public class WallPaperDetialActivity extends CommonActivity
        implements WallpaperDetailView,
        DialogFragmentInterface.OnDialogClickListener {

    /**
     * The horizontal pager of wallpaper pages; onDestroy detaches its adapter and listeners and
     * then sets it to null.
     */
    private RecyclerView wallpaperList;
    private View backButton;
    /**
     * Top button bar of the page last settled on. It is first taken from whichever holder binds
     * first, then replaced with the snapped page's bar on each idle scroll.
     */
    private View topButtons;
    private RelativeLayout adContainer;
    /**
     * Created lazily by showLoading and reused, so at most one loading dialog exists for this
     * screen.
     */
    private LoadingDialog loadingDialog;
    private WallPaperDetialAdapter adapter;
    /**
     * Adapter index of the page the user is on. It is seeded from the "index" extra in
     * createPresenter, reset in showWallpapers, and updated by the scroll listener once scrolling
     * settles.
     */
    private int currentPosition = 0;
    /**
     * Becomes true once the overlay buttons have been slid out of view by a tap on the page and
     * false once they slide back; a page change also resets it to false.
     */
    private boolean buttonsVisible = false;
    /**
     * Code of the action waiting on a permission or unlock: 1 for share, 3, 4, 5 and 8 for the set
     * options, 6 for both save options, and 7 once a download was requested. It is passed to
     * downloadAndApply with pendingPosition, and 1 selects the share wording in
     * onPermissionsDenied.
     */
    private int pendingAction;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Maps an adapter position to the video view bound there; bindData fills it for items with a
     * video URL. A recycled holder is stored under each position it binds, so one view can appear
     * under several keys. Stale keys stay until onDestroy.
     */
    private final Map<Integer, WallPaperVideoView> videoViews = new HashMap<>();
    /**
     * Adapter position that the pending action applies to; it is set when the share or download
     * buttons are tapped, before any dialog or permission request.
     */
    private int pendingPosition;
    private final Runnable videoRetryAction = () -> showVideoRetryToast();

    /**
     * Registered in initBundle and unregistered in onDestroy. It reports results of setting a live
     * wallpaper that arrive as a broadcast rather than as an activity result.
     */
    private WallpaperResultReceiver wallpaperReceiver;

    /**
     * Gives the base activity the presenter built from the launch intent by createPresenter.
     */
    public BasePresenter2 onCreatePresenter() {
        return createPresenter();
    }

    private void showVideoRetryToast() {
        Toast.makeText(context, R.string.video_ad_prepare_failed_retry, Toast.LENGTH_SHORT).show();
    }

    /**
     * Launches the page from a list of content beans. The ArrayList is stored as a Serializable
     * extra under "contentInfos", the key createPresenter reads first. A null context makes this a
     * no-op.
     */
    public static void start(Context context, ArrayList<ContentInfoBean> resourceInfos, String tag, int index, int moduleId, int entrance){
        if (context != null) {
            Intent intent = new Intent(context, WallPaperDetialActivity.class);
            intent.putExtra("contentInfos", resourceInfos);
            intent.putExtra("tags", tag);
            intent.putExtra("index", index);
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("entrance", entrance);
            context.startActivity(intent);
        }
    }

    /**
     * Launches the page from WallpaperBean items stored as a parcelable list. createPresenter
     * converts these only when no "contentInfos" extra exists.
     */
    public static void startFromWallpapers(Context context, ArrayList<WallpaperBean> wallpapers, int index, int entrance) {
        if (context != null) {
            Intent intent = new Intent(context, WallPaperDetialActivity.class);
            intent.putParcelableArrayListExtra("wallpapers", wallpapers);
            intent.putExtra("index", index);
            // moduleId comes from the first wallpaper; for a null or empty list it is 0. This
            // extra is therefore always written.
            int moduleId = wallpapers != null && !wallpapers.isEmpty() ? wallpapers.get(0).getModuleId() : 0;
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("entrance", entrance);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles a new intent delivered to this running page. Its "mapId" extra, 0 when absent, is
     * passed to the presenter's changeTag; the list itself is not rebuilt here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int mapId = intent.getIntExtra("mapId", 0);
            if (presenter != null) {
                ((WallpaperDetailContract) presenter).changeTag(mapId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoViews != null && adapter != null && adapter.getData() != null) {
            // Restarts the shared player with the current page's video URL, undoing the stopPlayer
            // call made in onStop.
            WallPaperVideoView.startPlayer(((ContentInfoBean) adapter.getData().get(currentPosition)).getVideoUrl());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops the shared video player while the page is hidden; onResume starts it again for
     * currentPosition.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoViews != null) {
            WallPaperVideoView.stopPlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through closePage, so the page just finishes without running the default
        // back handling.
        closePage();
    }

    /**
     * Tears down in three steps. It clears the list's adapter and scroll listeners, destroys every
     * video view recorded in videoViews, and unregisters the receiver that initBundle registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wallpaperList != null) {
            wallpaperList.setAdapter(null);
            wallpaperList.clearOnScrollListeners();
            wallpaperList = null;
        }
        if (!videoViews.isEmpty()) {
            Logger.log("WallPaperDetial", "videoSize=" + videoViews.size());
            for (WallPaperVideoView videoView : videoViews.values()) {
                videoView.destroy();
            }
        }
        videoViews.clear();
        LogUtils.i("yzh_", "unregisterReceiver mWallpaperBroadcast");
        // Relies on initBundle having registered this receiver; unregisterReceiver throws for a
        // receiver that was never registered.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The page is immersive (see isImmersiveMode), so no navigation bar is drawn and initViews
     * offsets the top controls by the status bar height itself.
     */
    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        // 注意：当此返回为NONE时，界面 TOP 可能仍需要预留状态栏高度 (Android4.4以上)
        return INavigationBar.NavigationBarStyle.NONE;
    }

    public void afterInit() {

    }

    /**
     * Registers the result receiver as soon as the bundle is handled, so a live wallpaper result
     * broadcast arriving while this page exists reaches onWallpaperSetSuccess or
     * onWallpaperSetFailed.
     */
    @Override
    public void initBundle(Bundle savedInstanceState) {
        wallpaperReceiver = new WallpaperResultReceiver();
        registerReceiver(wallpaperReceiver, wallpaperReceiver.createFilter());
    }

    @Override
    public void initViews() {
        adContainer = findViewById(R.id.rl_ad_container);
        backButton = findViewById(R.id.iv_back);
        wallpaperList = findViewById(R.id.rv_wallpapers);
        ((SimpleItemAnimator) wallpaperList.getItemAnimator()).setSupportsChangeAnimations(false);
        wallpaperList.getItemAnimator().setChangeDuration(0);
        // Pages scroll sideways, and each item view is forced to MATCH_PARENT in
        // createItemViewHolder, so one page fills the screen.
        FixBugLinearLayoutManager layoutManager = new FixBugLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wallpaperList.setLayoutManager(layoutManager);
        wallpaperList.setHasFixedSize(true);
        // PagerSnapHelper makes every fling settle on exactly one page; findSnapView later returns
        // that settled page's view.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(wallpaperList);
        // Runs when scrolling stops (IDLE) and when a drag begins (DRAGGING). Other states are
        // ignored.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log("WallPaperDetial", "onScrollStateChanged:newStatee=" + newState);
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fallback used when no snap view is found. Otherwise the snapped view's
                    // position replaces it below.
                    int lastVisiablePosition = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    View view = snapHelper.findSnapView(layoutManager);
                    if (view != null) {
                        lastVisiablePosition = layoutManager.getPosition(view);
                        // Takes the snapped page's top bar as the one later shown again on a page
                        // change.
                        topButtons = view.findViewById(R.id.item_wallpaper_detail_container_top_btns);
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) topButtons.getLayoutParams();
                        // A visible ad container (alpha above 0) pushes the top buttons down 70dp
                        // so they sit below it; otherwise the margin is 0dp. bindData applies the
                        // same rule to newly bound pages.
                        if (adContainer.getAlpha() > 0) {
                            marginLayoutParams.topMargin = DensityUtils.dp2px(70f);
                        } else {
                            marginLayoutParams.topMargin = DensityUtils.dp2px(0f);
                        }
                        topButtons.setLayoutParams(marginLayoutParams);

                        FrameLayout clCover = view.findViewById(R.id.fl_cover);
                        ViewGroup.MarginLayoutParams coverMarginLayoutParams = (ViewGroup.MarginLayoutParams) clCover.getLayoutParams();
                        // The cover's top margin is always reset to 0 for the settled page.
                        coverMarginLayoutParams.topMargin = DensityUtils.dp2px(0f);
                        clCover.setLayoutParams(coverMarginLayoutParams);
                    }
                    // Settling on the last item asks for more. Example: with 20 items, settling on
                    // position 19 meets 19 >= 19 and calls loadMoreWallpapers. An empty list gives
                    // itemCount - 1 = -1, so any position passes.
                    if (lastVisiablePosition >= itemCount - 1 && presenter != null) {
                        ((WallpaperDetailContract) presenter).loadMoreWallpapers();
                    }
                    Logger.log("jyj", "curPos=" + currentPosition);
                    Logger.log("jyj", "lastVisible=" + lastVisiablePosition);
                    // Restarts playback only in local mode, for a page with a video URL. Either
                    // the view recorded for the page is not the one showing, or the jump skipped
                    // pages. Example: from 2 to 5 gives a distance of 3 and restarts even if a
                    // recycled view is recorded. currentPosition still holds the previous page
                    // here.
                    if (WallpaperFiles.isLocalMode()
                            && !TextUtils.isEmpty(((ContentInfoBean) adapter.getData().get(lastVisiablePosition)).getVideoUrl())
                            && (WallPaperVideoView.sShowingInstance != videoViews.get(lastVisiablePosition)
                            || Math.abs(currentPosition - lastVisiablePosition) > 1)) {
                        Logger.log("jyj", "是否同一个SurfaceView=" + (WallPaperVideoView.sShowingInstance != videoViews.get(lastVisiablePosition) ? false : true));
                        Logger.log("jyj", "相隔几个位置=" + Math.abs(currentPosition - lastVisiablePosition));
                        // The player is stopped before sShowingInstance is switched, so
                        // startPlayer then renders into the settled page's view.
                        WallPaperVideoView.stopPlayer();
                        WallPaperVideoView.sShowingInstance = videoViews.get(lastVisiablePosition);
                        WallPaperVideoView.startPlayer(((ContentInfoBean) adapter.getData().get(lastVisiablePosition)).getVideoUrl());
                    }
                    // On a real page change the overlay state is reset and the back and top
                    // buttons are shown again, because the previous page may have left them slid
                    // away and INVISIBLE.
                    if (currentPosition != lastVisiablePosition) {
                        currentPosition = lastVisiablePosition;
                        buttonsVisible = false;
                        backButton.setVisibility(View.VISIBLE);
                        topButtons.setVisibility(View.VISIBLE);
                    }
                    currentPosition = lastVisiablePosition;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    View view = snapHelper.findSnapView(layoutManager);
                    int firsetPosition = 0;
                    if (view != null) {
                        firsetPosition = layoutManager.getPosition(view);
                    }
                    if (firsetPosition == 0) {
                        int position = firsetPosition;
                        currentPosition = position;
                        if (WallpaperFiles.isLocalMode()
                                && !TextUtils.isEmpty(((ContentInfoBean) adapter.getData().get(position)).getVideoUrl())
                                && (WallPaperVideoView.sShowingInstance != videoViews.get(position)
                                || Math.abs(currentPosition - position) > 1)) {
                            Logger.log("jyj", "是否同一个SurfaceView=" + (WallPaperVideoView.sShowingInstance != videoViews.get(position) ? false : true));
                            Logger.log("jyj", "相隔几个位置=" + Math.abs(currentPosition - position));
                            WallPaperVideoView.stopPlayer();
                            WallPaperVideoView.sShowingInstance = videoViews.get(position);
                            WallPaperVideoView.startPlayer(((ContentInfoBean) adapter.getData().get(position)).getVideoUrl());
                        }
                    }
                }
            }
        };
        wallpaperList.addOnScrollListener(scrollListener);
        // From API 19 the content draws under the status bar, so the back button gains extra top
        // padding and the ad container extra top margin equal to the status bar height. This is
        // applied once per initViews call; a second call would add the height again.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            if (backButton != null) {
                backButton.setPadding(backButton.getPaddingLeft(), backButton.getPaddingTop() + StatusBarUtil.getStatusBarHeight(context), backButton.getPaddingRight(), backButton.getPaddingBottom());
            }
            if (adContainer != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
                params.topMargin = params.topMargin + StatusBarUtil.getStatusBarHeight(context);
                adContainer.setLayoutParams(params);
            }
        }
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {
    }

    @Override
    public void onActionFinished(boolean show, String entrance) {
    }

    @Override
    public void initListeners() {
        // The back button only closes the page, through onRetryClick and closePage.
        backButton.setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        closePage();
    }


    private void closePage() {
        finish();
    }


    /**
     * Builds the presenter from the launch extras. A "contentInfos" list is preferred; otherwise a
     * "wallpapers" list is converted item by item with WallpaperBean.getConetnInfo. A nonzero
     * "mapId" selects the constructor that loads by mapId and ignores the list. currentPosition is
     * seeded from "index" here, before showWallpapers runs.
     */
    public WallpaperDetailContract createPresenter() {
        List<ContentInfoBean> contentInfos = null;
        String tag = null;
        int moduleId = 0;
        int entrance = 0;
        int position = 0;
        int mapId = 0;
        Intent intent = getIntent();
        if (intent != null) {
            contentInfos = (List<ContentInfoBean>) intent.getSerializableExtra("contentInfos");
            if (contentInfos == null) {
                ArrayList<WallpaperBean> wallpapers = intent.getParcelableArrayListExtra("wallpapers");
                if (wallpapers != null && !wallpapers.isEmpty()) {
                    // A default only: the "moduleId" extra read below replaces it whenever that
                    // extra is present.
                    moduleId = wallpapers.get(0).getModuleId();
                    contentInfos = new ArrayList<>();
                    for (WallpaperBean wallpaper : wallpapers) {
                        contentInfos.add(WallpaperBean.getConetnInfo(wallpaper));
                    }
                }
            }
            tag = getIntent().getStringExtra("tags");
            position = intent.getIntExtra("index", 0);
            currentPosition = position;
            // The value taken from the wallpapers list is used as the default, so it survives when
            // no "moduleId" extra was written.
            moduleId = getIntent().getIntExtra("moduleId", moduleId);
            entrance = getIntent().getIntExtra("entrance", 0);
            mapId = getIntent().getIntExtra("mapId", 0);
        }
        // The parameters are invalid when there is no list or the index exceeds its size. Example:
        // with 3 items, index 3 passes (3 < 3 is false) and index 4 fails. handleInvalidParams
        // finishes only when there is no mapId, and a presenter is still returned either way.
        if (contentInfos == null || contentInfos.size() < position) {
            handleInvalidParams();
        }
        // A mapId of 0 means a list launch, so the list, tag, module, entrance and start index go
        // to the presenter; any other mapId uses only entrance and mapId.
        if (mapId == 0) {
            return new WallpaperDetailPresenter(this, contentInfos, tag, moduleId, entrance, position);
        } else {
            return new WallpaperDetailPresenter(this, entrance, mapId);
        }
    }

    /**
     * The first call creates the adapter and jumps to index without animating. Later calls, such
     * as after loadMoreWallpapers, replace the data and refresh every item while keeping the
     * scroll position. Both paths hide the loading dialog.
     */
    @Override
    public void showWallpapers(List<ContentInfoBean> data, int index) {
        if (adapter == null) {
            adapter = new WallPaperDetialAdapter();
            adapter.setData(data);
            wallpaperList.setAdapter(adapter);
            currentPosition = index;
            wallpaperList.getLayoutManager().scrollToPosition(index);
        } else {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
        hideLoading();
    }

    /**
     * Redraws a single page, for example after its like or unlock state changes. Before the first
     * showWallpapers there is no adapter and nothing happens.
     */
    @Override
    public void refreshItem(int index) {
        if (adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * showDialog is skipped while the dialog is already up, so repeated showLoading calls stack no
     * dialogs.
     */
    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showDialog(this);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
        }
    }

    /**
     * EasyPermissions calls this method again on its own once request 4097 is granted, which is
     * why it takes no arguments and reads the action from pendingPosition and pendingAction. When
     * permission is already held, it starts downloadAndApply at once.
     */
    @AfterPermissionGranted(4097)
    private void storagePhotoWithRequestPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // already granted
            ((WallpaperDetailContract) presenter).downloadAndApply(pendingPosition, pendingAction);
        } else {
            // request permission
            EasyPermissions.requestPermissions(this, getString(R.string.request_storage_permission_for_download), 4097, perms);
        }
    }

    /**
     * Only request 4097 is handled, and only when the user chose never to be asked again. A
     * rationale dialog then explains the need, with share wording when pendingAction is 1. A plain
     * denial shows nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == 4097) {
            // permanently denied: explain why the permission is needed
            if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.request_storage_permission_for_download);
                if (pendingAction == 1) {
                    message = getString(R.string.request_storage_permission_for_share);
                }
                StoragePermissionRationaleDialog dialog = new StoragePermissionRationaleDialog();
                dialog.setMessage(message);
                dialog.showDialog(this);
            }
        }
    }

    /**
     * Return from the rationale dialog's settings screen retries the pending action if storage
     * permission is now held. Request code 1 carries the result of setting a wallpaper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StoragePermissionRationaleDialog.REQUEST_CODE_SETTINGS) {
            if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                ((WallpaperDetailContract) presenter).downloadAndApply(pendingPosition, pendingAction);
            }
        } else if (requestCode == 1) {
            LogUtils.i("yzh_", "收到壁纸设置结果onActivityResult，是否成功：" + (resultCode == RESULT_OK));
            // A result other than OK still counts as success when LiveWallpaperManager reports the
            // live wallpaper running.
            if (resultCode == RESULT_OK || LiveWallpaperManager.getInstance().isLiveWallpaperRunning(this)) {
                onWallpaperSetSuccess();
            } else {
                onWallpaperSetFailed();
            }
        }
    }

    /**
     * Handles only dialogs tagged "wallpaperDetail_Download" or "wallpaperDetail_Edit".
     * pendingPosition must already be set, which onDownloadRequested does before opening the
     * dialog. Each branch reports the choice to the presenter (2 for saves, 1 for sets), stores
     * pendingAction, and dismisses the dialog. It then runs the action directly only when
     * ensureStoragePermission returns false, and finally reports the use to analytics.
     */
    @Override
    public void onDialogClick(CommonDialog dialog, View view, int id) {
        if ("wallpaperDetail_Download".equals(dialog.getTag())
                || "wallpaperDetail_Edit".equals(dialog.getTag())) {
            if (id == WallpaperActionDialog.ACTION_SAVE) {
                if (presenter != null) {
                    ((WallpaperDetailContract) presenter).onActionSelected(pendingPosition, 2);
                }
                pendingAction = 6;
                dialog.dismissDialog();
                // A false result means the file is already cached and permission is held, so the
                // save runs now. Otherwise the download or permission flow has already taken over
                // and resumes through downloadAndApply with pendingAction 6.
                if (!adapter.ensureStoragePermission(pendingPosition)) {
                    ((WallpaperDetailContract) presenter).saveWallpaper(pendingPosition);
                }
                // Analytics receives a use code (4 for saves), the presenter's tag id, and the
                // item's mapid as a string.
                AnalyticsReporter.reportUse(4, ((WallpaperDetailContract) presenter).getTagId(), String.valueOf(((ContentInfoBean) adapter.getData().get(pendingPosition)).getMapid()));
            } else if (id == WallpaperActionDialog.ACTION_SET_BOTH) {
                if (presenter != null) {
                    ((WallpaperDetailContract) presenter).onActionSelected(pendingPosition, 1);
                }
                pendingAction = 3;
                dialog.dismissDialog();
                if (!adapter.ensureStoragePermission(pendingPosition)) {
                    ((WallpaperDetailContract) presenter).setAsLockAndLive(pendingPosition);
                }
                AnalyticsReporter.reportUse(1, ((WallpaperDetailContract) presenter).getTagId(), String.valueOf(((ContentInfoBean) adapter.getData().get(pendingPosition)).getMapid()));
            } else if (id == WallpaperActionDialog.ACTION_SET_LOCK) {
                if (presenter != null) {
                    ((WallpaperDetailContract) presenter).onActionSelected(pendingPosition, 1);
                }
                dialog.dismissDialog();
                pendingAction = 5;
                dialog.dismissDialog();
                if (!adapter.ensureStoragePermission(pendingPosition)) {
                    ((WallpaperDetailContract) presenter).setAsLockScreen(pendingPosition);
                }
                AnalyticsReporter.reportUse(2, ((WallpaperDetailContract) presenter).getTagId(), String.valueOf(((ContentInfoBean) adapter.getData().get(pendingPosition)).getMapid()));
            } else if (id == WallpaperActionDialog.ACTION_SET_LIVE) {
                if (presenter != null) {
                    ((WallpaperDetailContract) presenter).onActionSelected(pendingPosition, 1);
                }
                pendingAction = 4;
                dialog.dismissDialog();
                if (!adapter.ensureStoragePermission(pendingPosition)) {
                    ((WallpaperDetailContract) presenter).setAsLiveWallpaper(pendingPosition);
                }
                AnalyticsReporter.reportUse(3, ((WallpaperDetailContract) presenter).getTagId(), String.valueOf(((ContentInfoBean) adapter.getData().get(pendingPosition)).getMapid()));
            } else if (id == WallpaperActionDialog.ACTION_SAVE_VIDEO) {
                if (presenter != null) {
                    ((WallpaperDetailContract) presenter).onActionSelected(pendingPosition, 2);
                }
                pendingAction = 6;
                dialog.dismissDialog();
                if (!adapter.ensureStoragePermission(pendingPosition)) {
                    ((WallpaperDetailContract) presenter).saveWallpaper(pendingPosition);
                }
                AnalyticsReporter.reportUse(4, ((WallpaperDetailContract) presenter).getTagId(), String.valueOf(((ContentInfoBean) adapter.getData().get(pendingPosition)).getMapid()));
            } else if (id == WallpaperActionDialog.ACTION_SET_HOME) {
                if (presenter != null) {
                    ((WallpaperDetailContract) presenter).onActionSelected(pendingPosition, 1);
                }
                pendingAction = 8;
                dialog.dismissDialog();
                if (!adapter.ensureStoragePermission(pendingPosition)) {
                    ((WallpaperDetailContract) presenter).setAsWallpaper(pendingPosition);
                }
                AnalyticsReporter.reportUse(3, ((WallpaperDetailContract) presenter).getTagId(), String.valueOf(((ContentInfoBean) adapter.getData().get(pendingPosition)).getMapid()));
            }
        }
    }

    /**
     * A non-static inner adapter, so its callbacks read and write the activity's presenter,
     * pending fields and videoViews directly. dataList comes from BaseRecyclerViewAdapter.
     */
    public class WallPaperDetialAdapter extends BaseRecyclerViewAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createItemViewHolder, so the cast to OnlineStreamViewHolder
            // holds.
            bindItemViewHolder((OnlineStreamViewHolder<ContentInfoBean>) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * The view is inflated without a parent, then given MATCH_PARENT layout params explicitly,
         * so each page fills the pager. Each holder gets its own callback, which captures that
         * holder to update its labels.
         */
        public OnlineStreamViewHolder<ContentInfoBean> createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_detial, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            WallPaperDetialViewHolder viewHolder = new WallPaperDetialViewHolder(view);
            viewHolder.setListener(new WallPaperDetialCallback() {
                @Override
                public void onLikeChanged(int pos, boolean liked) {
                    ((WallpaperDetailContract) presenter).setLiked(pos, liked);
                }

                @Override
                public void onUnlockRequested(int pos) {
                    pendingAction = 1;
                    pendingPosition = pos;
                    WallPaperDetialAdapter.this.requestUnlock(pos).subscribe(
                            (b, e) -> {
                                if (b != null && b) {
                                    if (!ensureStoragePermission(pos)) {
                                        ((WallpaperDetailContract) presenter).shareWallpaper(pos);
                                    }
                                } else {
                                    Toast.makeText(parent.getContext(), "请先解锁该资源", Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                }

                @Override
                public void onDownloadRequested(int pos) {
                    pendingAction = 7;
                    pendingPosition = pos;
                    if (((ContentInfoBean) dataList.get(pos)).getChargetype() != 0) {
                        AnalyticsReporter.reportDownload(2, ((WallpaperDetailContract) presenter).getTagId());
                        ContentInfoBean contentInfoBean = (ContentInfoBean) dataList.get(pendingPosition);
                        contentInfoBean.setChargetype(0);
                        ServiceRouter.getService(IUnlock.class).unlock(contentInfoBean.getMapid(), 3);
                        // This holder may have been recycled to another page since the tap, so its
                        // labels switch to "used" only while it still shows the pending position.
                        if (viewHolder.boundPosition == pendingPosition) {
                            viewHolder.downloadLabel.setText(R.string.used);
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.downloadVideoLabel.setText(R.string.used);
                            viewHolder.downloadVideoIcon.setVisibility(View.GONE);
                        }
                        showDownloadDialog(pendingPosition);
                        AnalyticsReporter.reportPaySuccess(contentInfoBean.getMapid());
                    } else {
                        showDownloadDialog(pos);
                        AnalyticsReporter.reportDownload(1, ((WallpaperDetailContract) presenter).getTagId());
                    }
                }

                @Override
                public void onItemClick(int pos) {

                }

                @Override
                public void onItemClick(int pos, int subPos) {
                    ((WallpaperDetailContract) presenter).openTagCategory(pos, subPos);
                }
            });
            return viewHolder;
        }

        /**
         * The dialog offers the video download only in local mode for an item with a video URL.
         * Its tag and the activity as listener route the choice into onDialogClick.
         */
        private void showDownloadDialog(int pos) {
            boolean showVideoDwonload = WallpaperFiles.isLocalMode()
                    && !TextUtils.isEmpty(((ContentInfoBean) dataList.get(pos)).getVideoUrl());
            final WallpaperActionDialog dialogFragment = new WallpaperActionDialog()
                    .setShowVideoDownload(showVideoDwonload);
            dialogFragment.open(WallPaperDetialActivity.this, WallPaperDetialActivity.this, "wallpaperDetail_Download");
        }

        /**
         * A free item (chargetype 0) resolves to true at once; a paid item waits for the result of
         * WallpaperFiles.confirmAction for its mapid.
         */
        private Single<Boolean> requestUnlock(int pos) {
            boolean isFreeResource = ((ContentInfoBean) dataList.get(pos)).getChargetype() == 0;
            if (!isFreeResource) {
                return WallpaperFiles.confirmAction(WallPaperDetialActivity.this.context, ((ContentInfoBean) dataList.get(pos)).getMapid());
            } else {
                return Single.just(true);
            }
        }

        /**
         * Returns false only when storage permission is held and the file for the item's download
         * URL is already cached, telling the caller to act now. If permission is held but the file
         * is missing, it starts downloadAndApply through storagePhotoWithRequestPermission and
         * returns true. Without permission it requests permission and returns true. A null item or
         * empty URL also returns true, so the caller does nothing.
         */
        private boolean ensureStoragePermission(int pendingPos) {
            boolean gotCached = true;
            ContentInfoBean contentInfoBean = (ContentInfoBean) dataList.get(pendingPos);
            if (contentInfoBean != null) {
                String downloadUrl = WallpaperFiles.getDownloadUrl(WallPaperDetialActivity.this.context, contentInfoBean);
                if (!TextUtils.isEmpty(downloadUrl)) {
                    if (EasyPermissions.hasPermissions(WallPaperDetialActivity.this.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        gotCached = WallpaperFiles.hasCachedFile(WallPaperDetialActivity.this.context, downloadUrl);
                        if (!gotCached) {
                            storagePhotoWithRequestPermission();
                        }
                        return !gotCached;
                    } else {
                        // 请求权限
                        storagePhotoWithRequestPermission();
                    }
                }
            }
            return gotCached;
        }

        /**
         * Binds the item at pos, passing pos along so the holder can record it in boundPosition.
         */
        public void bindItemViewHolder(OnlineStreamViewHolder<ContentInfoBean> viewHolder, int pos) {
            viewHolder.bindData((ContentInfoBean) dataList.get(pos), pos);
        }

        /**
         * One full-screen page. Its fields cache views looked up once in the constructor, and
         * boundPosition lets callbacks check whether the holder still shows a given item.
         */
        public class WallPaperDetialViewHolder extends OnlineStreamViewHolder<ContentInfoBean> {
            /**
             * Updated on every bindData; onDownloadRequested compares it with pendingPosition
             * before changing this holder's labels.
             */
            private int boundPosition;
            private final ImageView wallpaperImage;
            private final ImageView vipIcon;
            private final ImageView likeButton;
            private final ImageView shareButton;
            private final TextView downloadText;
            private final TextView downloadLabel;
            private final View downloadIcon;
            private final TextView downloadVideoText;
            private final TextView downloadVideoLabel;
            private final View downloadVideoIcon;
            private final WallPaperVideoView videoView;
            private final View infoContainer;
            private final ProgressBar loadingProgress;
            private final View loadingContainer;
            private final View topButtonsContainer;
            private final View coverLayout;
            private Fade fadeTransition;

            /**
             * The video loops. From API 19 the top buttons and the cover each grow by the status
             * bar height, in both layout height and top padding, so their content clears the
             * status bar while the background extends under it.
             */
            public WallPaperDetialViewHolder(View itemView) {
                super(itemView);
                wallpaperImage = itemView.findViewById(R.id.iv_wallpaper);
                vipIcon = itemView.findViewById(R.id.iv_vip);
                likeButton = itemView.findViewById(R.id.iv_like);
                shareButton = itemView.findViewById(R.id.iv_share);
                downloadText = itemView.findViewById(R.id.tv_download);
                downloadLabel = itemView.findViewById(R.id.tv_download_text);
                downloadIcon = itemView.findViewById(R.id.tv_download_icon);
                downloadVideoText = itemView.findViewById(R.id.tv_download_video);
                downloadVideoLabel = itemView.findViewById(R.id.tv_download_video_text);
                downloadVideoIcon = itemView.findViewById(R.id.tv_download_video_icon);
                videoView = itemView.findViewById(R.id.fl_video);
                videoView.setLooping(true);
                infoContainer = itemView.findViewById(R.id.item_wallpaper_detail_container_info);
                loadingContainer = itemView.findViewById(R.id.item_wallpaper_detail_container_loading);
                loadingProgress = itemView.findViewById(R.id.item_wallpaper_detail_pb_loading);
                topButtonsContainer = itemView.findViewById(R.id.item_wallpaper_detail_container_top_btns);
                coverLayout = itemView.findViewById(R.id.fl_cover);
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    if (topButtonsContainer != null) {
                        int statusBarHeight = StatusBarUtil.getStatusBarHeight(WallPaperDetialActivity.this.context);
                        ViewGroup.LayoutParams params = topButtonsContainer.getLayoutParams();
                        params.height = params.height + statusBarHeight;
                        topButtonsContainer.setPadding(topButtonsContainer.getPaddingLeft(), topButtonsContainer.getPaddingTop() + statusBarHeight, topButtonsContainer.getPaddingRight(), topButtonsContainer.getPaddingBottom());
                        topButtonsContainer.setLayoutParams(params);
                    }
                    if (coverLayout != null) {
                        int statusBarHeight = StatusBarUtil.getStatusBarHeight(WallPaperDetialActivity.this.context);
                        ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
                        params.height = params.height + statusBarHeight;
                        coverLayout.setPadding(coverLayout.getPaddingLeft(), coverLayout.getPaddingTop() + statusBarHeight, coverLayout.getPaddingRight(), coverLayout.getPaddingBottom());
                        coverLayout.setLayoutParams(params);
                    }
                }
                // The fade is used only from API 23, where bindData and the video callbacks
                // animate visibility changes with it.
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    fadeTransition = new Fade();
                }
            }

            /**
             * Redraws this holder for pos. It records the video view, loads the preview, wires
             * video playback in local mode, queries the like state, sets the download labels,
             * attaches the overlay toggle, and applies the ad offset to the top bar. Several
             * labels are first set to "used" and then corrected by async unlock checks.
             */
            @Override
            public void bindData(ContentInfoBean data, int pos) {
                this.boundPosition = pos;
                String videoUrl = data == null ? null : data.getVideoUrl();
                // videoMode implies data is non-null, which the video branch further down relies
                // on.
                boolean videoMode = data != null && !TextUtils.isEmpty(videoUrl);
                boolean isLocalMode = WallpaperFiles.isLocalMode();
                if (data != null) {
                    if (videoMode) {
                        videoViews.put(pos, videoView);
                    }
                    if (isLocalMode && videoMode) {
                        downloadVideoText.setVisibility(View.GONE);
                        downloadVideoLabel.setVisibility(View.GONE);
                        downloadVideoIcon.setVisibility(View.GONE);
                        loadingProgress.setProgress(0);
                    }
                    String bitmapUrl = "";
                    // The dpreview image is preferred, with preview as the fallback; both are
                    // sized to the screen height by WallpaperFiles.getPreviewUrl.
                    if (!TextUtils.isEmpty(data.getDpreview())) {
                        bitmapUrl = WallpaperFiles.getPreviewUrl(data.getDpreview(), ScreenUtils.getScreenHeight(itemView.getContext()));
                    } else {
                        bitmapUrl = WallpaperFiles.getPreviewUrl(data.getPreview(), ScreenUtils.getScreenHeight(itemView.getContext()));
                    }
                    ImageLoader.with(itemView.getContext())
                            .load(bitmapUrl).applyDefaults()
                            .into(wallpaperImage);
                    Logger.log("WallPaperDetial", "bindData##pos:" + pos);
                    if (isLocalMode) {
                        if (videoMode) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                TransitionManager.beginDelayedTransition((ViewGroup) itemView, fadeTransition);
                            }
                            videoView.setVisibility(View.VISIBLE);
                            // The video download controls stay hidden until the player reports
                            // onInfo or onError.
                            downloadVideoText.setVisibility(View.GONE);
                            downloadVideoLabel.setVisibility(View.GONE);
                            downloadVideoIcon.setVisibility(View.GONE);
                            String preViewUrl = bitmapUrl;
                            videoView.setListener(new WallPaperVideoView.VideoListener() {
                                @Override
                                public void onBufferingUpdate(int percent) {
                                    Logger.log("WallPaperDetial",
                                            "onBufferingUpdate:" + percent);
                                    if (loadingProgress.getProgress() > percent) {
                                        return;
                                    }
                                    if (percent < 100) {
                                        ImageLoader.with(itemView.getContext())
                                                .load(preViewUrl).applyDefaults()
                                                .into(wallpaperImage);
                                        loadingProgress.setProgress(percent < 0 ? 0 : percent);
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            TransitionManager.beginDelayedTransition((ViewGroup) itemView, fadeTransition);
                                        }
                                        // Hides the video download controls only while the
                                        // progress bar is GONE and progress has passed 40.
                                        if (loadingProgress.getVisibility() == View.GONE
                                                && loadingProgress.getProgress() > 40) {
                                            downloadVideoText.setVisibility(View.GONE);
                                            downloadVideoLabel.setVisibility(View.GONE);
                                            downloadVideoIcon.setVisibility(View.GONE);
                                        }
                                    }
                                }

                                @Override
                                public void onPrepared() {
                                    Logger.log("WallPaperDetial", "onPrepared");
                                }

                                @Override
                                public void onInfo() {
                                    Logger.log("WallPaperDetial", "onInfo");
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        TransitionManager.beginDelayedTransition((ViewGroup) itemView, fadeTransition);
                                    }
                                    wallpaperImage.setVisibility(View.GONE);
                                    downloadVideoText.setVisibility(View.VISIBLE);
                                    downloadVideoLabel.setVisibility(View.VISIBLE);
                                    downloadVideoIcon.setVisibility(TextUtils.equals(downloadVideoLabel.getText(),
                                            getString(R.string.used)) ? View.GONE : View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    Logger.log("WallPaperDetial", "onError");
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        TransitionManager.beginDelayedTransition((ViewGroup) itemView, fadeTransition);
                                    }
                                    wallpaperImage.setVisibility(View.VISIBLE);
                                    loadingProgress.setProgress(0);
                                    downloadVideoText.setVisibility(View.VISIBLE);
                                    downloadVideoLabel.setVisibility(View.VISIBLE);
                                    downloadVideoIcon.setVisibility(TextUtils.equals(downloadVideoLabel.getText(),
                                            getString(R.string.used)) ? View.GONE : View.VISIBLE);
                                }
                            });
                            videoView.setVideoUrl(videoUrl);
                        } else {
                            wallpaperImage.setVisibility(View.VISIBLE);
                            downloadVideoText.setVisibility(View.GONE);
                            downloadVideoLabel.setVisibility(View.GONE);
                            downloadVideoIcon.setVisibility(View.GONE);
                            // Clearing the listener and setting an empty URL makes a holder reused
                            // from a video page drop that page's callbacks and video.
                            videoView.setListener(null);
                            videoView.setVideoUrl("");
                        }
                    }

                    // The like state arrives asynchronously; updateLikeState sets the icon and
                    // attaches the like click listener only then.
                    WallpaperFiles.queryLiked(
                            itemView.getContext(),
                            data.getMapid()
                    ).subscribe((b, e) -> updateLikeState(data, pos, b, e));
                }
                shareButton.setOnClickListener(
                        (v) -> onShareClick(pos, v)
                );
                // Local mode shows either the picture download controls or the video download
                // controls, never both.
                if (isLocalMode) {
                    if (!videoMode) {
                        downloadText.setVisibility(View.VISIBLE);
                        downloadLabel.setVisibility(View.VISIBLE);
                        downloadIcon.setVisibility(TextUtils.equals(downloadLabel.getText(),
                                getString(R.string.used)) ? View.GONE : View.VISIBLE);
                        downloadVideoText.setVisibility(View.GONE);
                        downloadVideoLabel.setVisibility(View.GONE);
                        downloadVideoIcon.setVisibility(View.GONE);
                        // The label starts as "used" with no icon. For a paid item, confirmAction
                        // then corrects it through updateDownloadLabel; a free item keeps "used".
                        downloadLabel.setText(R.string.used);
                        downloadIcon.setVisibility(View.GONE);
                        if (data == null || data.getChargetype() == 0) {
                        } else {
                            WallpaperFiles.confirmAction(WallPaperDetialActivity.this.context, data.getMapid())
                                    .subscribe(b -> updateDownloadLabel(b));
                        }
                    } else {
                        downloadText.setVisibility(View.GONE);
                        downloadLabel.setVisibility(View.GONE);
                        downloadIcon.setVisibility(View.GONE);
                        downloadVideoText.setVisibility(
                                View.VISIBLE
                        );
                        downloadVideoLabel.setVisibility(View.VISIBLE);
                        downloadVideoIcon.setVisibility(TextUtils.equals(downloadVideoLabel.getText(),
                                getString(R.string.used)) ? View.GONE : View.VISIBLE);
                        downloadVideoLabel.setText(R.string.used);
                        downloadVideoIcon.setVisibility(View.GONE);
                        // data is non-null here because this branch needs videoMode.
                        if (data.getChargetype() == 0) {
                        } else {
                            WallpaperFiles.confirmAction(WallPaperDetialActivity.this.context, data.getMapid())
                                    .subscribe(b -> updateVideoDownloadLabel(b));
                        }
                        downloadVideoText.setOnClickListener(
                                (v) -> onVideoDownloadClick(pos, v)
                        );
                    }
                } else {
                    // Outside local mode only the picture label is shown, starting as "used" and
                    // corrected by resetDownloadLabel for paid items.
                    downloadLabel.setText(R.string.used);
                    downloadIcon.setVisibility(View.GONE);
                    if (data == null || data.getChargetype() == 0) {
                    } else {
                        WallpaperFiles.confirmAction(WallPaperDetialActivity.this.context, data.getMapid())
                                .subscribe(b -> resetDownloadLabel(b));
                    }
                }
                downloadText.setOnClickListener(
                        (v) -> onDownloadClick(pos, v)
                );
                // Tapping the page toggles the overlay, but not while the loading container is
                // visible. Any running slide is cancelled first so the new one starts from a known
                // state.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingContainer.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        backButton.clearAnimation();
                        topButtonsContainer.clearAnimation();
                        infoContainer.clearAnimation();
                        coverLayout.clearAnimation();
                        if (!buttonsVisible) {
                            Animation animationTop = createSlideAnimation(true, true);
                            // fillAfter false overrides createSlideAnimation's default, so the
                            // view jumps back when the slide ends. The end listener therefore
                            // makes it INVISIBLE, but only if the overlay is still hidden, meaning
                            // no tap reversed the toggle mid-slide.
                            animationTop.setFillAfter(false);
                            animationTop.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (buttonsVisible) {
                                        backButton.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            Animation animationTop2 = createSlideAnimation(true, true);
                            animationTop2.setFillAfter(false);
                            animationTop2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (buttonsVisible) {
                                        topButtonsContainer.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            backButton.startAnimation(animationTop);
                            topButtonsContainer.startAnimation(animationTop2);
                            // The info panel slides down (direction false) while the back button,
                            // top bar and cover slide up; these keep fillAfter true and stay
                            // off-screen.
                            infoContainer.startAnimation(createSlideAnimation(true, false));
                            coverLayout.startAnimation(createSlideAnimation(true, true));
                            buttonsVisible = true;
                        } else {
                            // Showing again slides all four views from their off-screen offset
                            // back to 0.
                            backButton.startAnimation(createSlideAnimation(false, true));
                            topButtonsContainer.startAnimation(createSlideAnimation(false, true));
                            infoContainer.startAnimation(createSlideAnimation(false, false));
                            coverLayout.startAnimation(createSlideAnimation(false, true));
                            buttonsVisible = false;
                        }
                    }
                };
                wallpaperImage.setOnClickListener(onClickListener);
                if (isLocalMode) {
                    videoView.setOnClickListener(onClickListener);
                }
                // The first bound holder supplies topButtons, so the page-change branch of the
                // scroll listener has a bar to show before the first snap.
                if (topButtons == null) {
                    topButtons = topButtonsContainer;
                }
                // The same ad offset the scroll listener applies: 70dp while the ad container is
                // visible, otherwise 0dp.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) topButtonsContainer.getLayoutParams();
                if (adContainer.getAlpha() > 0) {
                    marginLayoutParams.topMargin = DensityUtils.dp2px(70f);
                } else {
                    marginLayoutParams.topMargin = DensityUtils.dp2px(0f);
                }
                topButtonsContainer.setLayoutParams(marginLayoutParams);
            }

            /**
             * A true result shows the liked icon; false, or null from an error, shows the normal
             * selector. The like click listener is attached only here, after the first query.
             */
            private void updateLikeState(ContentInfoBean data, int pos, Boolean b, Throwable e) throws Exception {
                if (b != null && b) {
                    likeButton.setImageResource(R.mipmap.wallpaper_detial_btn_liked);
                } else {
                    likeButton.setImageResource(R.drawable.selector_wallpaper_detial_btn_like);
                }
                likeButton.setOnClickListener(
                        (v) -> onLikeClick(data, pos, v)
                );
            }

            /**
             * Re-queries the stored like state instead of trusting the icon, then flips it in
             * onLikeResult.
             */
            private void onLikeClick(ContentInfoBean data, int pos, View v) {
                WallpaperFiles.queryLiked(
                        itemView.getContext(),
                        data.getMapid()
                ).subscribe((b, e) -> onLikeResult(pos, b, e));
            }

            /**
             * Flips the state: when the item was liked it shows the unliked icon and reports
             * liked=false, and the reverse when it was not. A failed query (null) changes nothing.
             */
            private void onLikeResult(int pos, Boolean b, Throwable e) throws Exception {
                if (b == null) {
                    return;
                }
                if (b) {
                    likeButton.setImageResource(R.drawable.selector_wallpaper_detial_btn_like);
                } else {
                    likeButton.setImageResource(R.mipmap.wallpaper_detial_btn_liked);
                }
                if (listener != null) {
                    ((WallPaperDetialCallback) listener).onLikeChanged(pos, !b);
                }
            }

            /**
             * Share goes through onUnlockRequested, so paid items must be unlocked before sharing.
             */
            private void onShareClick(int pos, View v) {
                if (listener != null) {
                    ((WallPaperDetialCallback) listener).onUnlockRequested(pos);
                }
            }

            /**
             * Unlocked items (true) show "used" with no icon; false or null show the reward-video
             * unlock prompt with its icon.
             */
            private void updateVideoDownloadLabel(Boolean b) throws Exception {
                if (b != null && b) {
                    downloadVideoLabel.setText(R.string.used);
                    downloadVideoIcon.setVisibility(View.GONE);
                } else {
                    downloadVideoLabel.setText(R.string.unlock_wallpaper_by_reward_video_ad);
                    downloadVideoIcon.setVisibility(View.VISIBLE);
                }
            }

            /**
             * The video download button uses the same onDownloadRequested path as the picture
             * download.
             */
            private void onVideoDownloadClick(int pos, View v) {
                if (listener != null) {
                    ((WallPaperDetialCallback) listener).onDownloadRequested(pos);
                }
            }

            /**
             * Same label rule as the video variant, applied to the picture download label in local
             * mode.
             */
            private void updateDownloadLabel(Boolean b) throws Exception {
                if (b != null && b) {
                    downloadLabel.setText(R.string.used);
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    downloadLabel.setText(R.string.unlock_wallpaper_by_reward_video_ad);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }

            private void onDownloadClick(int pos, View v) {
                if (listener != null) {
                    ((WallPaperDetialCallback) listener).onDownloadRequested(pos);
                }
            }

            /**
             * Same label rule, used for the picture label outside local mode.
             */
            private void resetDownloadLabel(Boolean b) throws Exception {
                if (b != null && b) {
                    downloadLabel.setText(R.string.used);
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    downloadLabel.setText(R.string.unlock_wallpaper_by_reward_video_ad);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Shows a list of TagBean names. Each bind calls the base adapter's payload-aware bind
             * before setting the name.
             */
            public class TagAdapter extends BaseRecyclerViewAdapter {
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
                    bindTagViewHolder((TagViewHolder) holder, position, payloads);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createTagViewHolder(parent, viewType);
                }

                public void bindTagViewHolder(TagViewHolder viewHolder, int pos, List payloads) {
                    super.onBindViewHolder(viewHolder, pos, payloads);
                    viewHolder.bindTag((TagBean) dataList.get(pos));
                }

                public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
                    // Inflates against the parent with attachToRoot false, so the item gets the
                    // parent's layout params without being added twice.
                    return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false));
                }

                public class TagViewHolder extends BaseViewHolder<TagBean> {
                    private final TextView tagText;

                    public TagViewHolder(View itemView) {
                        super(itemView);
                        tagText = itemView.findViewById(R.id.tv_tag);
                    }

                    /**
                     * A null tag leaves the text from the previous binding in place.
                     */
                    public void bindTag(TagBean tagBean) {
                        if (tagBean != null) {
                            tagText.setText(tagBean.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries page events from a holder to the adapter; onItemClick(pos, subPos), inherited from
     * ItemClickListener, opens a tag category.
     */
    public interface WallPaperDetialCallback extends OnlineStreamViewHolder.ItemClickListener {
        void onLikeChanged(int pos, boolean liked);

        void onUnlockRequested(int pos);

        void onDownloadRequested(int pos);
    }

    /**
     * Offsets are fractions of the view's own height. Starting visible slides from 0 to -1 (up)
     * when direction is true or +1 (down) when false; otherwise it slides from that offset back to
     * 0. Example: (true, true) moves the view up by its full height over 500ms and, with
     * fillAfter, stays there.
     */
    private Animation createSlideAnimation(boolean startVisiable, boolean direction){
        float fromYValue = 0;
        float toYValue = 0;
        if (startVisiable) {
            fromYValue = 0;
            toYValue = direction ? -1 : 1;
        } else {
            fromYValue = direction ? -1 : 1;
            toYValue = 0;
        }
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
        translate.setFillAfter(true);
        translate.setDuration(500);
        return translate;
    }

    /**
     * Listens only for the simple live wallpaper done action and forwards its result to the same
     * success and failure handlers as onActivityResult.
     */
    private class WallpaperResultReceiver extends BroadcastReceiver {
        private IntentFilter createFilter() {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_simple_live_wallpaper_done");
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_simple_live_wallpaper_done")) {
                LogUtils.i("yzh_", "收到壁纸设置结果广播");
                // A broadcast without "extra_result" defaults to true and counts as success.
                boolean success = intent.getBooleanExtra("extra_result", true);
                LogUtils.i("yzh_", "收到壁纸设置结果广播，是否成功：" + success);
                if (success) {
                    onWallpaperSetSuccess();
                } else {
                    onWallpaperSetFailed();
                }
            }
        }
    }

    @Override
    public boolean isImmersiveMode() {
        // Immersive mode lets the pages draw under the status bar, which is why the top controls
        // are padded by its height.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallpaper_detial;
    }

    /**
     * Hides the loading dialog, passes false and "5" to onActionFinished (empty in this class),
     * then shows the success toast.
     */
    private void onWallpaperSetSuccess() {
        hideLoading();
        onActionFinished(false, "5");
        showToast(getString(R.string.set_successful));
    }

    /**
     * A page opened by mapId has no list and loads its wallpaper itself; without either there is
     * nothing to show.
     */
    private void handleInvalidParams() {
        // A nonzero "mapId" means the presenter loads the wallpaper itself, so the page stays
        // open.
        if (getIntent() == null || getIntent().getIntExtra("mapId", 0) == 0) {
            finish();
        }
    }

    /**
     * Hides the loading dialog and shows the failure toast; no pending state is cleared.
     */
    private void onWallpaperSetFailed() {
        hideLoading();
        showToast(getString(R.string.set_failed));
    }
}
