/*
 * Hosts the figure editor: the person cut out of the image Uri from the launching intent is shown
 * in a FigureLayout, and a horizontal mould list supplies its background and foreground layers.
 * EditPresenter delivers moulds through showMoulds. Selecting a mould downloads its files if
 * needed, may open an unlock dialog, and finally posts the item to a filtering MutableLiveData
 * whose observer loads the cached layer images. The inner adapter keeps one DownloadListener per
 * download URL; it drives the progress bars and re-selects the mould when its download finishes.
 * Saving renders a still bitmap, or composes a GIF on an IO thread when a layer is a GIF, and
 * hands the Uri to the presenter with REQUEST_CODE_SAVE; a RESULT_OK reply for that code finishes
 * this activity.
 */
package com.torvetec.module.figureedit.ui.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.Target;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.download.DownloadTask;
import com.torvetec.module.common.gif.GifComposer;
import com.torvetec.module.common.util.ClickUtils;
import com.torvetec.module.common.util.HandlerUtils;
import com.cs.bd.commerce.util.NetUtil;
import com.torvetec.module.common.util.toast.ToastUtils;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItem;
import com.torvetec.module.figureedit.view.FigureLayout;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.FileTypeUtils;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** 人物模板编辑Activity */
public class EditActivity extends CommonActivity
    implements DialogFragmentInterface.OnDialogClickListener, EditView {
  /**
   * Request code passed to openSaveActivity; onActivityResult only reacts to this code.
   */
  private static final int REQUEST_CODE_SAVE = 239;
  /**
   * Intent extra keys shared by startEditorWithMould, which writes them, and initBundle and
   * onCreate, which read them.
   */
  private static final String KEY_MOULD_BEAN = "parcelable";
  private static final String KEY_IMAGE_URI = "uri_image";
  private static final String KEY_USE_CACHE = "bool";

  /** 当启动 EditActivity 的 Intent 包含 KEY_USE_CACHE 并且值为true的时候的处理方式<br> */
  private boolean useCachedData = false;

  private RecyclerView mouldRecycler;
  private FigureLayout figureLayout;
  private MultiStateLayout stateLayout;
  /**
   * Mould whose layers are shown and whose list cell gets the select mark; bindData dereferences
   * it, so it must be non-null whenever list cells are bound.
   */
  private MouldItem currentMould;
  /**
   * Last mould selected while its files were still uncached; a finished download only switches the
   * preview if it belongs to this mould or none is pending.
   */
  private MouldItem pendingMould;
  /**
   * Carries the chosen mould to updateMould; its setValue is overridden in initBundle to drop
   * repeats.
   */
  private MutableLiveData<MouldItem> mouldLiveData;
  private MouldListAdapter mouldAdapter;
  private LoadingDialog loadingDialog;

  private Uri imageUri = null;
  /**
   * Layer paths of the mould last loaded; saveFigure checks them for GIFs and renderFigure
   * composes from them.
   */
  private String backgroundPath;
  private String foregroundPath;
  /**
   * Set once the person bitmap has been added; trackFigureAdded reads it.
   */
  private boolean figureAdded = false;

  public BasePresenter2 initPresenter() {
    return createPresenter();
  }

  /**
   * Launches the editor with no preset mould, so showMoulds picks a default one.
   */
  public static boolean startEditor(Activity context, Uri imageUri, boolean useCache, int reqCode) {
    return startEditorWithMould(context, null, imageUri, useCache, reqCode);
  }

  /**
   * Returns false without launching when imageUri is null; a null mould is allowed and only leaves
   * currentMould unset in onCreate.
   */
  public static boolean startEditorWithMould(
      Activity context, MouldBean mould, Uri imageUri, boolean useCache, int reqCode) {
    if (imageUri == null) {
      return false;
    }
    Intent intent = new Intent(context, EditActivity.class);
    intent.putExtra(KEY_MOULD_BEAN, mould);
    intent.putExtra(KEY_IMAGE_URI, imageUri);
    intent.putExtra(KEY_USE_CACHE, useCache);
    context.startActivityForResult(intent, reqCode);
    return true;
  }

  @Override
  public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
    return INavigationBar.NavigationBarStyle.NORMAL;
  }

  @Override
  public void setNavigationBarHelper(NavigationBarHelper helper) {
    // Both the navigation bar's back button and the system back press go through confirmExit, and
    // the right title becomes the save action.
    helper.getLeftButton().setOnClickListener(this::onBackClick);
    TextView tv = helper.getRightTitle();
    tv.setText(R.string.edit_save);
    tv.setOnClickListener(this::onSaveClick);
  }

  private void onBackClick(View view) {
    confirmExit();
  }

  private void onSaveClick(View view) {
    saveFigure();
  }

  @Override
  public void initBundle(@Nullable Bundle savedInstanceState) {
    // The Uri is required: without it the activity finishes at once with RESULT_ERR_BUNDLE and no
    // mould list is built here.
    imageUri = getIntent().getParcelableExtra(KEY_IMAGE_URI);
    if (imageUri == null) {
      showToast(getString(R.string.unknown_uri));
      finishWithResult(false, RESULT_ERR_BUNDLE);
      return;
    }
    // LiveData.postValue ends in setValue on the main thread, so this filter also covers the
    // postValue calls in selectMould.
    mouldLiveData =
        new MutableLiveData<MouldItem>() {
          @Override
          public void setValue(MouldItem value) {
            dispatch(value);
          }

          public void dispatch(MouldItem item) {
            // Items without mould data are dropped and never reach updateMould.
            if (item == null || item.mould == null) {
              return;
            }
            MouldItem currentMould = getValue();
            // Re-posting the mould already shown is ignored when its URL is cached; an uncached
            // repeat still goes through. For example, tapping mould 7 twice after its download
            // finished does not reload the layers.
            boolean sameMould = currentMould != null && currentMould.getMouldId() == item.getMouldId();
            if (sameMould) {
              String url = item.getDownloadUrl();
              boolean cached = ((EditPresenter) presenter).isCached(url);
              if (cached) {
                return;
              }
            }
            super.setValue(item);
          }
        };
    // Bound to this activity's lifecycle, so updates are delivered only while it is active.
    mouldLiveData.observe(this, this::updateMould);
  }

  /**
   * Records the mould first, even if the list does not exist yet; with no adapter the layers are
   * not loaded and the list is not refreshed.
   */
  private void updateMould(MouldItem mould) {
    this.currentMould = mould;
    if (mouldAdapter == null) {
      return;
    }
    if (mould != null) {
      loadFigure(mould);
      // A full refresh moves the select mark, since every bound cell compares its id with
      // currentMould.
      mouldAdapter.notifyDataSetChanged();
      mouldRecycler.scrollToPosition(mouldAdapter.indexOfMould(mould));
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_figure_edit;
  }

  @Override
  public void initViews() {
    figureLayout = findViewById(R.id.preview_container);
    stateLayout = findViewById(R.id.model_container);
    mouldRecycler = findViewById(R.id.model_list);
    LinearLayoutManager manager =
        new LinearLayoutManager(EditActivity.this, RecyclerView.HORIZONTAL, false);
    mouldRecycler.setLayoutManager(manager);
    mouldRecycler.addItemDecoration(
        new RecyclerView.ItemDecoration() {
          // Spacing unit, 11dp converted to pixels; at a density of 2.0 this is 22px.
          private final int b =
              (int)
                  TypedValue.applyDimension(
                      TypedValue.COMPLEX_UNIT_DIP,
                      11,
                      EditActivity.this.getResources().getDisplayMetrics());

          @Override
          public void getItemOffsets(
              @NonNull Rect outRect,
              @NonNull View view,
              @NonNull RecyclerView parent,
              @NonNull RecyclerView.State state) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // With the 22px example, the first cell gets 22px on the left and 11px on the right,
            // the last cell the mirror image, and inner cells 11px on each side, so neighbours end
            // up 22px apart like the outer edges.
            int index = lp.getViewAdapterPosition();
            int count = Objects.requireNonNull(parent.getAdapter()).getItemCount();
            if (index == 0) {
              outRect.left = b;
              outRect.right = b / 2;
            } else if (index == --count) {
              outRect.right = b;
              outRect.left = b / 2;
            } else {
              outRect.left = outRect.right = b / 2;
            }
          }
        });
  }

  @Override
  public void initListeners() {
    // Tapping the error view of the state layout asks the presenter for the moulds again.
    stateLayout.findViewById(R.id.layout_error).setOnClickListener(this::onRetryClick);
  }

  private void onRetryClick(View v) {
    loadMoulds();
  }

  public EditPresenter createPresenter() {
    return new EditPresenter(this);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stops when the activity is already finishing, for example after finishWithResult, so no
    // dialog or loading starts.
    if (isFinishing()) {
      return;
    }
    showLoadingDialog();
    Intent intent = getIntent();
    // A preset mould is unlocked at once and becomes the initial selection in showMoulds. It is a
    // separate MouldItem, which is why later lookups go by mould id.
    MouldBean mouldBean = intent.getParcelableExtra(KEY_MOULD_BEAN);
    if (mouldBean != null) {
      currentMould = new MouldItem(mouldBean);
      currentMould.unlock();
    }
    // Must be read before loadMoulds, which chooses between the presenter's locked and normal
    // selection calls by this flag.
    useCachedData = intent.getBooleanExtra(KEY_USE_CACHE, false);
    loadMoulds();

    // Posted to run after onCreate returns; it only reports if the person bitmap was added by
    // then.
    HandlerUtils.post(this, this::trackFigureAdded);
  }

  private void trackFigureAdded() {
    if (figureAdded) {
      AnalyticsReporter.reportByName("cut_ed_f000");
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful reply from the save screen finishes the editor; a cancelled save leaves
    // editing open.
    if (requestCode == REQUEST_CODE_SAVE && resultCode == Activity.RESULT_OK) {
      finishWithResult(false, RESULT_SAVE_SUCCESS);
    }
  }

  @Override
  public void onBackPressed() {
    confirmExit();
  }

  @Override
  public void showBitmap(Bitmap bm) {
    // A null bitmap ends the editor with RESULT_ERR_NULL_BITMAP. The loading dialog is dismissed
    // on both paths, which re-enables confirmExit.
    if (bm == null) {
      finishWithResult(false, RESULT_ERR_NULL_BITMAP);
    } else {
      addFigureView(bm);
    }
    if (loadingDialog != null) {
      loadingDialog.dismissDialog();
      loadingDialog = null;
    }
  }

  @Override
  public void onDialogClick(CommonDialog dialog, View view, int which) {
    // Only the positive button triggers a presenter refresh; the dialog is dismissed on either
    // button.
    if (view.getId() == R.id.dialog_positive) {
      ((EditPresenter) presenter).refreshFigures();
    }
    dialog.dismissDialog();
  }

  /** 获取到模板数据 */
  public void showMoulds(List<MouldItem> moulds) {
    // The list is reused when it already exists, so a retry or refresh keeps its download
    // listeners.
    stateLayout.switchState(MultiStateLayout.STATE_CONTENT);
    MouldListAdapter adapter = mouldAdapter;
    if (adapter == null) {
      adapter = mouldAdapter = new MouldListAdapter(moulds);
      mouldRecycler.setAdapter(adapter);
    } else {
      adapter.setMoulds(moulds);
    }
    // Default choice when nothing was preset: the first available mould, otherwise the first
    // mould, unlocked. An empty list leaves currentMould null and selects nothing.
    if (currentMould == null && moulds.size() > 0) {
      for (MouldItem mm : moulds) {
        if (mm.isAvailable()) {
          currentMould = mm;
          break;
        }
      }
      if (currentMould == null) {
        currentMould = moulds.get(0);
        currentMould.unlock();
      }
    }
    // Selects by id, so the entry from the list is used even when currentMould came from the
    // intent.
    if (currentMould != null) {
      selectMould(currentMould.getMouldId(), false);
    }
  }

  /**
   * 需要解锁时调用到这个方法, 把对应的模板置为解锁状态并选中
   *
   * @param targetMouldId 真实模板ID
   */
  public void removeMould(int targetMouldId) {
    // Expects the id to be present in the current list. The mould is unlocked before selectMould
    // so that selectMould sees it as available and does not show the unlock dialog again.
    MouldItem mould = mouldAdapter.findMould(targetMouldId);
    mould.unlock();
    mouldAdapter.refreshItem(targetMouldId);
    selectMould(targetMouldId, false);
    AnalyticsReporter.reportWithValue("cut_ed_source_suc", mould.getMouldId());
  }

  public void onLoadFailed() {
    // The only caller passing true, so only a failed mould load reports the back event.
    finishWithResult(true, RESULT_ERR_NET_ERROR);
  }

  /** 显示加载图片对话框 */
  private void showLoadingDialog() {
    // Not cancelable, and confirmExit ignores back presses while it shows; showBitmap dismisses it
    // once the split returns.
    loadingDialog = new LoadingDialog();
    loadingDialog.setCancelable(false);
    loadingDialog.showDialog(this);
    new SplitPresenter(EditActivity.this).split(imageUri);
    AnalyticsReporter.reportByName("cut_sdk_f000");
  }

  /** 开始加载模型数据 */
  private void loadMoulds() {
    // Both branches pass currentMould, which is the preset mould or null at first launch.
    if (useCachedData) {
      ((EditPresenter) presenter).selectLockedItem(currentMould);
    } else {
      ((EditPresenter) presenter).selectItem(currentMould);
    }
  }

  /**
   * 选中某个模板图片，如果已缓存图片会立即加载，如果未缓存图片会依据是否可使用判断<br>
   * 可使用的立即开始下载缓存图片，不可使用则开启关联流程<br>
   *
   * @param mouldId 模板图片ID
   */
  private void selectMould(int mouldId, boolean forceSelect) {
    // Also returns when the list is not built yet, so no selection happens before showMoulds.
    if (mouldAdapter == null || presenter == null) {
      return;
    }
    MouldItem item = mouldAdapter.findMould(mouldId);
    if (item == null) {
      return;
    }
    String downUrl = item.getDownloadUrl();
    boolean cached = ((EditPresenter) presenter).isCached(downUrl);
    boolean available = item.isAvailable();
    // User selections always ask for a download, and startDownload itself returns for cached files
    // or with no network. Forced selections only download when the file is still missing.
    if (!forceSelect || !cached) {
      mouldAdapter.startDownload(item.getMouldId());
    }
    // A locked mould picked by the user opens the unlock dialog; the mould is posted later by
    // removeMould once unlocked.
    if (!forceSelect && !available) {
      ((EditPresenter) presenter).showUnlockDialog(item);
    } else {
      if (forceSelect) {
        // Forced selection comes from a finished download. For example: tap uncached mould 7,
        // pendingMould becomes 7, and its completion posts it; tap mould 8 before that, and mould
        // 7 finishing no longer switches the preview.
        if (pendingMould == null || pendingMould.getMouldId() == item.getMouldId()) {
          if (available) {
            mouldLiveData.postValue(item);
          }
        }
      } else if (cached) {
        mouldLiveData.postValue(item);
      } else {
        // The preview keeps the old mould until this one's download completes.
        pendingMould = item;
      }
    }
  }

  /**
   * 加载本地缓存图片
   *
   * @param item 模板数据
   */
  private void loadFigure(MouldItem item) {
    Logger.debug("EditActivity", "背景图缓存路径：" + item.getCoverPath());
    Logger.debug("EditActivity", "前景图缓存路径：" + item.getSecondPath());
    // Paths are stored before loading so that saveFigure later sees the layers actually shown; an
    // empty path clears that layer.
    backgroundPath = item.getCoverPath();
    if (!TextUtils.isEmpty(backgroundPath)) {
      ImageLoader.with(EditActivity.this)
          .load(backgroundPath)
          .override(Target.SIZE_ORIGINAL)
          .format(DecodeFormat.PREFER_ARGB_8888)
          .into(figureLayout.getFigureBackground());
    } else {
      figureLayout.setFigureBackground(null);
    }
    foregroundPath = item.getSecondPath();
    if (!TextUtils.isEmpty(foregroundPath)) {
      ImageLoader.with(EditActivity.this)
          .load(foregroundPath)
          .override(Target.SIZE_ORIGINAL)
          .format(DecodeFormat.PREFER_ARGB_8888)
          .into(figureLayout.getFigureForeground());
    } else {
      figureLayout.setFigureForeground(null);
    }
    // Called after both layers are set, so the reset runs with the new layers in place.
    figureLayout.resetFigureViews();
  }

  /**
   * 显示人物图片
   *
   * @param bitmap 图片
   */
  private void addFigureView(Bitmap bitmap) {
    // Set before the report so trackFigureAdded can tell whether the person was added.
    figureAdded = true;
    figureLayout.addFigureView(bitmap);
    AnalyticsReporter.reportByName("cut_ed_f000");
  }

  @Override
  public LifecycleOwner getLifecycleOwner() {
    return this;
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  /**
   * Result codes returned to the caller through finishWithResult; all differ from RESULT_OK (-1)
   * and RESULT_CANCELED (0).
   */
  private static final int RESULT_SAVE_SUCCESS = 10;
  private static final int RESULT_ERR_NET_ERROR = 11;
  private static final int RESULT_ERR_NULL_BITMAP = 12;
  private static final int RESULT_ERR_BUNDLE = 13;

  /** 确定退出，显示二次确认弹窗 */
  private void confirmExit() {
    // Rapid repeated taps are dropped, as in saveFigure.
    if (!ClickUtils.isClickAllowed()) {
      return;
    }
    // Back is ignored while the split loading dialog is up.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      return;
    }
    new CommonAlertDialog.Builder()
        .setMessage((CharSequence) getString(R.string.sure_give_up))
        .setPositiveButton(getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
        .setNegativeButton(getString(android.R.string.cancel), R.drawable.bg_yellow_ring)
        .show(this, EditActivity.class.getName());
  }

  private void saveFigure() {
    if (!ClickUtils.isClickAllowed()) {
      return;
    }
    // A layout that has not been measured cannot be drawn, so the editor finishes with
    // RESULT_ERR_BUNDLE.
    if (figureLayout.getWidth() == 0 || figureLayout.getHeight() == 0) {
      finishWithResult(false, RESULT_ERR_BUNDLE);
      return;
    }
    final LoadingDialog dialog = new LoadingDialog();
    dialog.showDialog(this);
    // The GIF path is taken when either layer path is a GIF.
    final boolean noGif =
        !FileTypeUtils.isGif(backgroundPath) && !FileTypeUtils.isGif(foregroundPath);
    if (noGif) {
      // The still image is drawn on the main thread and then saved through the presenter; the
      // loading dialog closes on success or error.
      Single.just(figureLayout)
          .subscribeOn(AndroidSchedulers.mainThread())
          .map(FigureLayout::getDrawBitmap)
          .flatMap(this::uploadImage)
          .doFinally(dialog::dismissDialog)
          .subscribe(
              new SingleObserver<Uri>() {
                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onSuccess(Uri uri) {
                  onUriReady(uri);
                }

                public void onUriReady(Uri uri) {
                  ((EditPresenter) presenter).openSaveActivity(uri, REQUEST_CODE_SAVE);
                }

                @Override
                public void onError(Throwable e) {
                  // Appends the exception text to the error toast.
                  ToastUtils.show(getString(R.string.something_is_error) + e.toString(), 2000);
                }
              });
    } else {
      // 保存GIF的过程在子线程进行
      ToastUtils.show(getString(R.string.gif_waiting_tips), 4000);
      // Composing and saving run on an IO thread and results come back on the main thread.
      final GifComposer composer = new GifComposer();
      Single.just(figureLayout)
          .map((layout) -> renderFigure(composer, layout))
          .flatMap(this::uploadGif)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doFinally(dialog::dismissDialog)
          .subscribe(
              new SingleObserver<Uri>() {
                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onSuccess(Uri uri) {
                  onUriReady(uri);
                }

                public void onUriReady(Uri uri) {
                  Logger.debug("EditActivity", "GIF保存成功");
                  ((EditPresenter) presenter).openSaveActivity(uri, REQUEST_CODE_SAVE);
                }

                private void showError(Throwable e) {
                  ToastUtils.show(getString(R.string.something_is_error) + e.toString(), 2000);
                }

                @Override
                public void onError(Throwable e) {
                  // Shows the toast through runOnUiThread.
                  runOnUiThread(() -> showError(e));
                }
              });
    }
    AnalyticsReporter.reportByName("cut_ed_sure_a000");
  }

  /**
   * Builds the composed frame from both stored layer paths and the person bitmap; it runs on the
   * IO thread in the GIF path.
   */
  private Bitmap renderFigure(GifComposer composer, FigureLayout layout) throws Exception {
    Bitmap people = layout.getPersonBitmap();
    return composer.compose(backgroundPath, foregroundPath, people);
  }

  /**
   * Casts the presenter's result so it can be flat-mapped; an exception thrown here, including a
   * ClassCastException, reaches the observer's onError.
   */
  private SingleSource<Uri> uploadGif(Bitmap bitmap) throws Exception {
    return (SingleSource<Uri>) ((EditPresenter) presenter).saveBitmap(bitmap);
  }

  private SingleSource<Uri> uploadImage(Bitmap bitmap) throws Exception {
    return (SingleSource<Uri>) ((EditPresenter) presenter).saveBitmapOnly(bitmap);
  }

  /**
   * Sets the result with no data and finishes; tracing only adds the back report.
   */
  private void finishWithResult(boolean tracing, int result) {
    if (tracing) {
      AnalyticsReporter.reportByName("cut_ed_back");
    }
    setResult(result, null);
    finish();
  }

  /**
   * Inner class so it can reach presenter, currentMould and selectMould of the activity.
   */
  public class MouldListAdapter
      extends RecyclerView.Adapter<MouldListAdapter.MouldViewHolder> {
    private List<MouldItem> mouldList;
    /**
     * One listener per download URL, so repeated starts reuse the listener and recycled cells can
     * find it again.
     */
    private final Map<String, DownloadListener> downloadTasks;
    private final RoundedCorners cornerTransform;

    MouldListAdapter(List<MouldItem> moulds) {
      this.mouldList = moulds;
      downloadTasks = new HashMap<>();
      DisplayMetrics dm = getResources().getDisplayMetrics();
      int corner = 2;
      // 2dp corner radius in pixels, applied after CenterCrop to each preview.
      cornerTransform =
          new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, corner, dm));
    }

    private final View.OnClickListener itemClickListener = (v) -> onItemClick(v);

    private void onItemClick(View itemView) {
      // The holder is stored as the item view's tag in the MouldViewHolder constructor.
      MouldViewHolder holder = (MouldViewHolder) itemView.getTag();
      MouldItem mould = holder.mould;
      selectMould(mould.getMouldId(), false);
      AnalyticsReporter.reportWithValue("cut_ed_source_a000", mould.getMouldId());
    }

    @NonNull
    @Override
    public MouldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View itemView =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.item_mould_edit, parent, false);
      itemView.setOnClickListener(itemClickListener);
      return new MouldViewHolder(itemView);
    }

    /** 绑定Holder显示数据 */
    @Override
    public void onBindViewHolder(@NonNull MouldViewHolder holder, int position) {
      MouldItem item = mouldList.get(position);
      holder.bindData(context, item);
    }

    @Override
    public int getItemCount() {
      return mouldList == null ? 0 : mouldList.size();
    }

    /**
     * Swaps the list and redraws every cell; listeners in downloadTasks are kept.
     */
    void setMoulds(List<MouldItem> moulds) {
      mouldList = moulds;
      notifyDataSetChanged();
    }

    /**
     * The argument is used as a mould id: findMould and the DownloadListener receive it as one.
     */
    void startDownload(int position) {
      if (!NetUtil.isNetWorkAvailable(context)) {
        EditActivity.this.showToast(getString(R.string.net_error));
        return;
      }

      MouldItem item = findMould(position);
      if (item == null) {
        return;
      }
      final String fileUrl = item.getDownloadUrl();
      // Files already cached start nothing and keep the cell as it is.
      boolean cacheExists = ((EditPresenter) presenter).isCached(fileUrl);
      if (cacheExists) {
        return;
      }
      Logger.info(
          "MouldModule", "[EditorActivity] 开始下载资源 : [" + item.getMouldId() + "] [" + fileUrl + "]");
      ((EditPresenter) presenter).startDownload(fileUrl);
      // Only the first start of a URL creates a listener; the presenter gets that same listener
      // every time.
      DownloadListener listener = downloadTasks.get(fileUrl);
      if (listener == null) {
        listener = new DownloadListener(position, fileUrl);
        downloadTasks.put(fileUrl, listener);
      }
      ((EditPresenter) presenter).downloadFigure(fileUrl, listener);
      // Rebinding the cell lets bindData see the download and attach the listener to it.
      refreshItem(position);
    }

    /**
     * Looks up by id, then redraws the cell at its current index, if the mould is still listed.
     */
    void refreshItem(int mouldId) {
      MouldItem mould = findMould(mouldId);
      if (mould == null) {
        return;
      }
      int index = indexOfMould(mould);
      if (index >= 0) {
        notifyItemChanged(index);
      }
    }

    MouldItem findMould(int mouldId) {
      for (MouldItem item : mouldList) {
        if (item.getMouldId() == mouldId) {
          return item;
        }
      }
      return null;
    }

    /**
     * Uses List.indexOf, so it returns -1 when the item is not in the list.
     */
    int indexOfMould(MouldItem targetMould) {
      return mouldList.indexOf(targetMould);
    }

    /**
     * Scales a 0–1 fraction to the 0–1000 progress range: 0.25 gives 250.
     */
    int toProgress(float percent) {
      return (int) (1000F * percent);
    }

    class MouldViewHolder extends RecyclerView.ViewHolder {
      ImageView previewImage;
      ProgressBar progressBar;
      ImageView downloadIcon;
      View darkMask;
      View selectMark;
      MouldItem mould;

      MouldViewHolder(View itemView) {
        super(itemView);
        // Tag lets onItemClick get back from the clicked view to this holder.
        itemView.setTag(this);
        previewImage = itemView.findViewById(R.id.iv_preview);
        progressBar = itemView.findViewById(R.id.pb_progress);
        downloadIcon = itemView.findViewById(R.id.iv_download);
        darkMask = itemView.findViewById(R.id.v_dark_mask);
        selectMark = itemView.findViewById(R.id.v_select_mark);
      }

      void bindData(Context context, MouldItem item) {
        // Recycled holders first detach from the previous mould's listener, so its progress stops
        // drawing into a cell now showing another mould.
        if (mould != null) {
          unregisterDownload();
        }
        mould = item;
        String fileUrl = item.getDownloadUrl();
        boolean cacheExists = ((EditPresenter) presenter).isCached(fileUrl);
        // The presenter's isDownloaded result is used as the in-progress flag; it shows the
        // progress bar and attaches this holder to the listener.
        boolean downloading = ((EditPresenter) presenter).isDownloaded(fileUrl);
        boolean selected = mould.getMouldId() == currentMould.getMouldId();
        if (selected) {
          selectMark.setVisibility(View.VISIBLE);
        } else {
          selectMark.setVisibility(View.GONE);
        }
        ImageLoader.with(context)
            .load(mould.mould.previewUrl)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), cornerTransform)
            .placeholder(R.drawable.img_placehold)
            .dontAnimate()
            .into(previewImage);
        // The download icon shows only when the file is neither cached nor in progress, and the
        // dark mask stays until the file is cached.
        if (cacheExists || downloading) {
          downloadIcon.setVisibility(View.GONE);
        } else {
          downloadIcon.setVisibility(View.VISIBLE);
        }
        if (cacheExists) {
          darkMask.setVisibility(View.GONE);
        } else {
          darkMask.setVisibility(View.VISIBLE);
        }
        if (downloading) {
          progressBar.setVisibility(View.VISIBLE);
          registerDownload();
        } else {
          progressBar.setVisibility(View.GONE);
        }
      }

      private void registerDownload() {
        DownloadListener listener = downloadTasks.get(mould.getDownloadUrl());
        if (listener != null) {
          listener.attachHolder(this);
        }
      }

      private void unregisterDownload() {
        DownloadListener listener = downloadTasks.get(mould.getDownloadUrl());
        if (listener != null) {
          listener.detachHolder(this);
        }
      }
    }

    /**
     * Download callbacks can arrive off the main thread, so every view update is posted through
     * HandlerUtils.runOnMainThread.
     */
    class DownloadListener implements DownloadTask.DownloadCallback {
      /**
       * Holds the mould id given to startDownload; it becomes -1 after releaseTask.
       */
      private int position;
      private String url;
      private MouldViewHolder holder;
      private float progress = 0f;

      DownloadListener(int position, String url) {
        this.position = position;
        this.url = url;
      }

      void attachHolder(MouldViewHolder holder) {
        this.holder = holder;
        if (holder == null) {
          return;
        }
        // Posts an immediate redraw so a newly attached cell shows the progress reached so far.
        HandlerUtils.runOnMainThread(this::refreshProgress);
      }

      private void refreshProgress() {
        if (holder != null) {
          // Max of 8 * 125 = 1000 matches the scale of toProgress.
          holder.progressBar.setMax(8 * 125);
          holder.progressBar.setProgress(toProgress(progress));
          holder.progressBar.setVisibility(View.VISIBLE);
        }
      }

      void detachHolder(MouldViewHolder holder) {
        // Only the holder currently attached is cleared, so a stale holder cannot detach a newer
        // one.
        if (this.holder != null && this.holder == holder) {
          this.holder = null;
        }
      }

      @Override
      public void onProgress(long taskId, long downloaded, long fileSize) {
        // A fileSize of 0 makes the float division give Infinity, or NaN when nothing is
        // downloaded, instead of throwing.
        progress = (downloaded * 1.0F) / fileSize;
        HandlerUtils.runOnMainThread(this::showProgress);
      }

      private void showProgress() {
        if (holder != null) {
          holder.progressBar.setMax(8 * 125);
          holder.progressBar.setProgress(toProgress(progress));
          holder.progressBar.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onComplete(long taskId) {
        HandlerUtils.runOnMainThread(this::onDownloadComplete);
      }

      private void onDownloadComplete() {
        if (holder != null) {
          holder.downloadIcon.setVisibility(View.GONE);
          holder.darkMask.setVisibility(View.GONE);
          holder.progressBar.setProgress(0);
          holder.progressBar.setVisibility(View.GONE);
        }
        // Re-runs selection as forced, now that the file is cached; this posts the mould only if
        // it is still the pending one and available.
        selectMould(position, true);
        // Called after selectMould because it resets position.
        releaseTask();
      }

      @Override
      public void onError(long taskId, int errorCode, String message) {
        HandlerUtils.runOnMainThread(this::showDownloadError);
      }

      private void showDownloadError() {
        if (holder != null) {
          holder.downloadIcon.setVisibility(View.VISIBLE);
          holder.darkMask.setVisibility(View.VISIBLE);
          holder.progressBar.setProgress(0);
          holder.progressBar.setVisibility(View.GONE);
        }
        // After the release a later tap creates a new listener and starts over.
        showToast(getString(R.string.download_failed_please_retry));
        releaseTask();
      }

      private void releaseTask() {
        if (presenter != null) {
          ((EditPresenter) presenter).bindDownloadListener(url, this);
          // 解除和Presenter间的引用关系
        }
        // Removes the entry so startDownload creates a fresh listener, and clears the fields so
        // callbacks arriving later leave the cells alone.
        downloadTasks.remove(url);
        position = -1;
        url = null;
        holder = null;
      }
    }
  }
}
