/*
 * Shows one module's content as a pull-to-refresh list: a six-span grid RecyclerView inside a
 * MultiStateLayout, fed by a ModuleListPresenter. setData builds the views and the presenter once
 * and starts the first load. The presenter answers through the HomeDataView callbacks (showData,
 * showEmptyView, showErrorView and others), which switch the layout state and stop the refresh
 * spinner. The inner adapter flattens grid-style modules into a title row plus one row per content
 * item. The item decoration and the span lookup read those row types to lay out two- and
 * three-column grids. Reaching the bottom asks for another page, idle scrolls collect visible item
 * ids, and clicks are routed by view type and href to web, category, page-jump, store or
 * wallpaper-detail screens.
 */
package com.hd.wallpaper.backgrounds.home.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.category.bean.CategoryDetailBean;
import com.hd.wallpaper.backgrounds.category.view.CategoryDetailActivity;
import com.hd.wallpaper.backgrounds.home.presenter.HomePresenter;
import com.hd.wallpaper.backgrounds.home.presenter.ModuleListPresenter;
import com.hd.wallpaper.backgrounds.home.view.recommend.ModuleJumpTarget;
import com.hd.wallpaper.backgrounds.home.view.recommend.OverlayEvent;
import com.hd.wallpaper.backgrounds.home.view.recommend.PageJumpEvent;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.AdViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.BtnHorizontalViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.CompletiveDesignerViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.DesignerHorizontalViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.GridItemViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.OnlineStreamViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.OriginalDesignerWallpaperViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.RollBannerViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.SlideBannerViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.TitleViewHolder;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.ViewHolderFactories;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.WaterfallViewHolder;
import com.hd.wallpaper.backgrounds.toast.StoreUtils;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.hd.wallpaper.backgrounds.web.TorvetecWebActivity;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.DesignerBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 信息流页面
 */

public class OnlineStreamPage extends SwipeRefreshLayout implements HomeDataView{

	/**
	 * Set through setLocalOverlayItem. When a clicked child's local id matches one of these
	 * targets, an OverlayEvent with that target's page index is posted instead of the normal
	 * navigation.
	 */
	private List<ModuleJumpTarget> mOverlayItems;

	private OnlineStreamRecyclerViewAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private HomePresenter mPresenter;
	private MultiStateLayout mMultiStateLayout;
	/**
	 * Set when an idle scroll finds the list cannot scroll further down, and cleared by onScrolled
	 * once it can again. While it is set, idle scrolls skip collecting visible items.
	 */
	private boolean mIsBottom;
	/**
	 * The list last passed to showData. The adapter's sourceData may hold the same reference.
	 * loadAd and jumoToModule treat null as "no data yet".
	 */
	private List<ModuleDataBean> mData;

	/**
	 * Passed to the presenter's constructor inside setData, so it has to be assigned before
	 * setData runs.
	 */
	private boolean mIsFirstScreen;
	private int mModuleId;
	/**
	 * Remembers a loadAd call that arrived before data, presenter and adapter all existed.
	 * showData clears it and replays loadAd.
	 */
	private boolean isLoadAdWhenDataLoaded;

	@SuppressWarnings("unused")
	public void jumoToModule(int moduleId){
		// Only checks that the module is present in mData; the row index itself is looked up 1.5 s
		// later on the main thread, against whatever displayData holds at that moment.
		if(null != mData){
			for(ModuleDataBean module : mData){
				if(null != module && module.getModuleId() == moduleId){
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(() -> {
						mRecyclerView.scrollToPosition(findDisplayRow(moduleId));
						Logger.d("HomeActivity", "\u6210\u529f\u8df3\u8f6c");
					}, 1500);
					return;
				}
			}
		}
		Logger.e("HomeActivity", "\u8df3\u8f6c\u5931\u8d25");
	}

	/**
	 * Returns the first displayData index with the given module id. For a split grid module this
	 * is its title row, because wrapData adds the title copy before its children. Returns
	 * NO_POSITION when there is no adapter or no matching row.
	 */
	private int findDisplayRow(int moduleId) {
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.displayData.size(); i++) {
				ModuleDataBean row = mAdapter.displayData.get(i);
				if (row != null && row.getModuleId() == moduleId) {
					return i;
				}
			}
		}
		return RecyclerView.NO_POSITION;
	}

	public OnlineStreamPage(Context context) {
		this(context, null);
	}

	/**
	 * Unlike the moduleId constructors, this one does no setup. The page stays empty until setData
	 * is called.
	 */
	public OnlineStreamPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnlineStreamPage(Context context, int moduleId) {
		super(context);
		// Starts loading right away, because setData creates the views and the presenter.
		setData(moduleId);
	}

	public OnlineStreamPage(Context context, int moduleId, boolean isFirstScreenModule) {
		super(context);
		// Assigned before setData because the presenter built there reads it.
		mIsFirstScreen = isFirstScreenModule;
		setData(moduleId);
	}

	public void setLocalOverlayItem(List<ModuleJumpTarget> overlayItems){
		mOverlayItems = overlayItems;
	}

	/**
	 * 初始化页面并开始加载模块数据
	 */
    public void setData(int moduleId, int entrance){
		// Makes setData one-shot: once a presenter exists, later calls with a different module id
		// or entrance are ignored. Use setEntrance to change the entrance afterwards.
		if(mPresenter == null){
			mModuleId = moduleId;
			// initView must come before loadData, because presenter callbacks such as showData use
			// mRecyclerView and mMultiStateLayout.
			initView();
			mPresenter = new ModuleListPresenter(this, getContext(), mModuleId, mIsFirstScreen);
			mPresenter.setPosition(entrance);
			mPresenter.loadData();
		}
	}

	public void setEntrance(int entrance) {
		// Requires setData to have run first, since mPresenter is null until then.
		mPresenter.setPosition(entrance);
	}

	public void setData(int moduleId){
    	// Uses 0 as the default entrance.
    	setData(moduleId, 0);
	}

	public void uploadWpF000() {
		if (null != mRecyclerView && mAdapter != null) {
			// The cast works because initView installs a GridLayoutManager, which extends
			// LinearLayoutManager.
			mAdapter.collectVisibleItems(((LinearLayoutManager) mRecyclerView.getLayoutManager()));
		}
	}

	@SuppressWarnings("all")
	private void initView(){
		Context context = getContext();
		// Descendants never take focus; the page itself keeps focus handling.
		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		int layoutId = R.layout.layout_online_stream_page;
		// This module id gets its own layout; showData also stretches the page to full height for
		// the same id.
		if (mModuleId == 114953) {
			layoutId = R.layout.layout_online_stream_page_vip;
		}
		// Inflated without a parent, so it only becomes part of the page through the addView call
		// at the end of initView.
		mMultiStateLayout = (MultiStateLayout) LayoutInflater.from(context).inflate(layoutId, null);
		mRecyclerView = mMultiStateLayout.findViewById(R.id.rv_tab);

		// Six spans let a row split into 3+3 (two columns) or 2+2+2 (three columns), or use all 6
		// for one full-width item.
		final GridLayoutManager layoutManager = new GridLayoutManager(context, 6, RecyclerView.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);

		// Zero durations make change, add and move updates appear at once, including single-row
		// refreshes after a click is marked.
		RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
		if (itemAnimator != null) {
			itemAnimator.setChangeDuration(0);
			mRecyclerView.getItemAnimator().setAddDuration(0);
			mRecyclerView.getItemAnimator().setMoveDuration(0);
		}

		mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Offsets are chosen by the row's view type, which is the module layout value that
				// wrapData stored on each display row.
				int itemType = mAdapter.getItemViewType(parent.getChildLayoutPosition(view));

				// 两列网格
				if (itemType == 8
						|| itemType == 9
						|| itemType == 12
						|| itemType == 13
						|| itemType == 11) {
					// The index counts only non-ad contents of the module. For example, index 3:
					// 3/2 = 1, so the item is not in the first row and gets 10dp on top; 3%2 = 1,
					// so it sits in the right column with 5dp left and 10dp right. Outer edges get
					// 10dp, and the gap between the columns totals 10dp.
					int position = mAdapter.getPositionInModule(parent.getChildLayoutPosition(view));
					if (position / 2 == 0) {
						outRect.top = DensityUtils.dp2px(0);
					} else {
						outRect.top = DensityUtils.dp2px(10);
					}
					if (position % 2 == 0) {
						outRect.left = DensityUtils.dp2px(10);
						outRect.right = DensityUtils.dp2px(5);
					} else {
						outRect.left = DensityUtils.dp2px(5);
						outRect.right = DensityUtils.dp2px(10);
					}
				// 三列网格
				} else if (itemType == 10){
					// Example, index 4: 4/3 = 1 gives a 10dp top; 4%3 = 1 is the middle column,
					// with 7dp on each side. The left column uses 10dp/3dp and the right column
					// 3dp/10dp, so each item loses the same 13dp of width.
					int position = mAdapter.getPositionInModule(parent.getChildLayoutPosition(view));
					if (position / 3 == 0) {
						outRect.top = DensityUtils.dp2px(0);
					} else {
						outRect.top = DensityUtils.dp2px(10);
					}
					if (position % 3 == 0) {
						outRect.right = DensityUtils.dp2px(3);
						outRect.left = DensityUtils.dp2px(10);
					} else if (position % 3 == 1) {
						outRect.right = DensityUtils.dp2px(7);
						outRect.left = DensityUtils.dp2px(7);
					} else if (position % 3 == 2) {
						outRect.left = DensityUtils.dp2px(3);
						outRect.right = DensityUtils.dp2px(10);
					}
				// 标题
				} else if (itemType == -1) {
					// Title rows created by wrapData get 18dp above and 12dp below, with no side
					// inset.
					outRect.top = DensityUtils.dp2px(18);
					outRect.left = 0;
					outRect.bottom = DensityUtils.dp2px(12);
					outRect.right = 0;
				} else if (itemType == 6) {
					outRect.top = DensityUtils.dp2px(18);
					outRect.bottom = 0;
					outRect.left = 0;
					outRect.right = 0;
				// 广告
                } else if (itemType == 100) {
                    // Ad rows (type 100 from wrapData) are inset 10dp on top and both sides. The
                    // span lookup gives them the full six spans.
                    outRect.top = DensityUtils.dp2px(10);
                    outRect.left = DensityUtils.dp2px(10);
                    outRect.right = DensityUtils.dp2px(10);
                    outRect.bottom = 0;
                } else {
					outRect.top = DensityUtils.dp2px(18);
					outRect.bottom = 0;
					outRect.left = 0;
					outRect.right = 0;
				}

			}
		});
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// These groups must match the decoration above: types 8, 9, 11, 12 and 13 take
				// half the width, type 10 takes a third, and every other type, including titles
				// (-1) and ads (100), takes the whole row.
				int viewType = mAdapter.getItemViewType(position);
				if (viewType == 8
						|| viewType == 9
						|| viewType == 12
						|| viewType == 13
						|| viewType == 11) {
					return 3;
				} else if (viewType == 10) {
					return 2;
				}
				return 6;
			}
		});

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				Logger.d("tkr", "recyclerView.height=" + mRecyclerView.getHeight());
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					//空闲时收集可见条目
					if (!OnlineStreamPage.this.isEnabled() && !mIsBottom) {
						mAdapter.collectVisibleItems(layoutManager);
					}
					//自己计算是否滑动到底部
					if (!mRecyclerView.canScrollVertically(1)) {
						mIsBottom = true;
					}
					//当滑动到底部时load下一页数据
					if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
						if(mPresenter != null){
							mPresenter.loadData();
						}
					}

				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				boolean canScrollTop = mRecyclerView.canScrollVertically(-1);
				Logger.d("tkr", "canScroolTop=" + canScrollTop);

				// Pull-to-refresh is enabled only while the list is at its top, so a downward drag
				// in mid-list scrolls the list instead of refreshing.
				OnlineStreamPage.this.setEnabled(!canScrollTop);
				//如果可以向下滑动, 则清除状态
				if (mRecyclerView.canScrollVertically(1)) {
					mIsBottom = false;
				}
			}

		});

		addView(mMultiStateLayout);
		// setDistanceToTriggerSync takes pixels, so the pull needed to refresh is 300px on any
		// screen density.
		setDistanceToTriggerSync(300);
		this.setOnRefreshListener(() -> {
            // After destroy the presenter is null, so pulling to refresh does nothing.
            if(null != mPresenter){
                mPresenter.refreshData();
            }
        });
	}


	public void showLoadingView() {
		if (mMultiStateLayout == null) {
			Logger.d("BaseView", "mMultiStateLayout = null.");
			return;
		}
		mMultiStateLayout.switchState(MultiStateLayout.STATE_LOADING);
	}

	@Override
	public void showEmptyView() {
		if (mMultiStateLayout == null) {
			Logger.d("BaseView", "mMultiStateLayout = null.");
			return;
		}
		mMultiStateLayout.switchState(MultiStateLayout.STATE_EMPTY);
		// For every module id except these two, a CodeEvent carrying the module id is posted on
		// the main thread one second after the empty state appears. showContentView posts the same
		// event with no ids excluded.
		if (mModuleId != 114953 && mModuleId != 114943) {
			Observable.timer(1000, TimeUnit.MILLISECONDS)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(aLong -> {
						CodeEvent codeEvent = new CodeEvent(mModuleId);
						EventManager.getInstance().post(codeEvent);
					});
		}
		// Stops the refresh spinner so a pull on an empty tab does not keep it running.
		if (isRefreshing()) setRefreshing(false);
	}

	@Override
	public void showErrorView(int errorCode, String reason) {
		Logger.d("BaseView", "errorCode = " + errorCode + "; reason = " + reason);
		if (mMultiStateLayout == null) {
			Logger.d("BaseView", "mMultiStateLayout is null.");
			return;
		}
		// The retry handler is attached again each time the error state is shown. A click
		// refreshes through the presenter and switches back to the loading state.
		TextView tvRetry = mMultiStateLayout.findViewById(R.id.tv_retry);
		if (tvRetry != null) {
			tvRetry.setOnClickListener(v -> {
				if (null != mPresenter) {
					mPresenter.refreshData();
					showLoadingView();
				}
			});
		}
		mMultiStateLayout.switchState(MultiStateLayout.STATE_ERROR);
		if (mModuleId != 114953 && mModuleId != 114943) {
			Observable.timer(1000, TimeUnit.MILLISECONDS)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(aLong -> {
						CodeEvent codeEvent = new CodeEvent(mModuleId);
						EventManager.getInstance().post(codeEvent);
					});
		}
		if (isRefreshing()) setRefreshing(false);
	}

	public void showContentView() {
		if (mMultiStateLayout == null) {
			Logger.d("BaseView", "mMultiStateLayout = null.");
			return;
		}
		mMultiStateLayout.switchState(MultiStateLayout.STATE_CONTENT);
		// The same delayed CodeEvent as in the empty and error states, but posted for every module
		// id.
		Observable.timer(1000, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(aLong -> {
					CodeEvent codeEvent = new CodeEvent(mModuleId);
					EventManager.getInstance().post(codeEvent);
				});
	}

	public int getPageState() {
		// Returns 0 before initView has created the layout.
		return mMultiStateLayout == null ? 0 : mMultiStateLayout.getState();
	}

	@Override
	public void noMoreData() {
		// Ignore
	}

	@Override
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void showData(List<ModuleDataBean> data) {
		// Only this module id forces the page to fill its parent. showData then continues with the
		// normal data handling.
		if (mModuleId == 114953) {
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
			setLayoutParams(layoutParams);
		}
		mData = data;
		// The first delivery builds the adapter around this list. Later deliveries re-run
		// wrapData, which reads the list the adapter was built with, not the data argument, and
		// then redraw every row.
		if (mAdapter == null) {
			mAdapter = new OnlineStreamRecyclerViewAdapter(data);
			mRecyclerView.setAdapter(mAdapter);
			LogUtils.w("qlmList", "showData null");
		} else {
			mAdapter.wrapData();
			LogUtils.w("qlmList", "showData set");
			mAdapter.notifyDataSetChanged();
		}

		// Ends any pull-to-refresh spinner before the content state is shown.
		setRefreshing(false);
		showContentView();
		// Replays a loadAd call that came in before the page was ready; the flag is cleared first
		// so it runs only once.
		if (isLoadAdWhenDataLoaded) {
			isLoadAdWhenDataLoaded = false;
			loadAd();
		}
	}

	/**
	 * 加载广告
	 */
	public void loadAd() {
		// If data, presenter or adapter is missing, the request is deferred until the next
		// showData.
		if (mData == null || mPresenter == null || mAdapter == null) {
			isLoadAdWhenDataLoaded = true;
			return;
		}
		mPresenter.loadAd();
	}

	/**
	 * 销毁
	 */
	public void destroy() {
		if (null != mPresenter) {
			// Detaching and nulling the presenter turns the refresh, retry and load-more paths
			// into no-ops.
			mPresenter.detachView();
			mPresenter = null;
		}
	}


	/**
	 * Serves displayData rows to view holders. Click listeners in it turn each row position back
	 * into its source module for navigation and reporting.
	 */
	public class OnlineStreamRecyclerViewAdapter extends RecyclerView.Adapter {
		//用来对应模块的数据,重复建立会浪费性能,所以保存
		private final List<ModuleDataBean> sourceData;

		//用来在adapter中缓存数据
		private final List<ModuleDataBean> displayData;

        public OnlineStreamRecyclerViewAdapter(List<ModuleDataBean> data) {
        	sourceData = data;
        	displayData = new ArrayList<>();
        	wrapData();
        }

        private void wrapData() {
			LogUtils.w("qlmList", "wrapData");
			// Clearing first makes each call rebuild displayData completely from sourceData.
			displayData.clear();
			LogUtils.w("qlmList", "wrapData size : " + displayData.size() + ", source size : " + sourceData.size());
			if (sourceData == null || sourceData.isEmpty()) {
				onDataWrapped();
				return;
			}

			for (ModuleDataBean module: sourceData) {
				if(null != module) {
					// Every non-null module gets a copy in displayData; null modules are skipped.
					ModuleDataBean newModule = ModuleDataBean.copy(module);
					displayData.add(newModule);
					// 网格类模块拆成一个标题和逐条内容
					if(module.getModuleLayout()>7 && module.getModuleLayout()<= 11){
						newModule.setModuleLayout(-1);
						if(module.getContents()!=null && !module.getContents().isEmpty()){
							for(ContentBean bean : module.getContents()){
								ModuleDataBean childModule = new ModuleDataBean();
								childModule.setModuleId(module.getModuleId());
								if (bean.getAdDataBean() == null) {
									childModule.setModuleLayout(module.getModuleLayout());
								} else {
									childModule.setModuleLayout(100);
								}
								List<ContentBean> dataList = new ArrayList<>();
								dataList.add(bean);
								childModule.setContents(dataList);
								displayData.add(childModule);
							}
						}
					}
				}
			}
			onDataWrapped();
		}

		private void onDataWrapped() {
		}


        /**
         * @param position 全局的position,包含固定类型的推荐的位置
         * @param child   子类型的小位置
         * @return 如果点击了强制跳转页面，则返回真
         */
		private boolean jumpToOverlayIfMatched(int position, int child) {
			// Overlay lookup runs only when at least one target is set.
			if (mOverlayItems == null || mOverlayItems.isEmpty()) {
				return false;
			}
			// Reads the child module at index child from the clicked display row and compares its
			// local id with each target's module id.
			int localId = displayData.get(position).getChildmodules().get(child).getLocalGifId();
			for (int i = 0; i < mOverlayItems.size(); i++) {
				if(localId == mOverlayItems.get(i).getModuleId()){
					ModuleJumpTarget extra = mOverlayItems.get(i);
					EventManager.getInstance().post(new OverlayEvent(extra.getPageIndex()));
					return true;
				}
			}
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 8 is the fallback for an empty list or a null row.
			if (displayData == null || displayData.isEmpty()) {
				return 8;
			}
			ModuleDataBean module = displayData.get(position);
			if (module != null) {
				return module.getModuleLayout();
			}
			return 8;
		}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			// The factory picks the holder by view type. The listener captures viewType and
			// parent, which decide how clicks navigate.
			return ViewHolderFactories.createFactory(viewType).setListener(new OnlineStreamViewHolder.ItemClickListener() {

				@Override
				public void onItemClick(int parentPos, int childPos) {
					LogUtils.i("qlm", "click event : " + parentPos + ", " + childPos + ", layout type : " + displayData.get(parentPos).getModuleLayout());

					ModuleDataBean moduleDataBean = displayData.get(parentPos);
					// The click is reported with the module id before the overlay check, so clicks
					// that jump to an overlay are reported too.
					AnalyticsReporter.reportClassifyWp(moduleDataBean.getModuleId());
					if (jumpToOverlayIfMatched(parentPos, childPos)) {
						return;
					}
					// View types above 5 navigate through the clicked content's banner href. Types
					// 1 to 5 open a category page for the clicked child module.
					if (viewType > 5) {
						List<ContentBean> contentBeans = moduleDataBean.getContents();
						if (contentBeans != null && contentBeans.size() > childPos) {
							String href = contentBeans.get(childPos).getBannerHref();

							if(!TextUtils.isEmpty(href)){
								//如果是url跳转
								if(href.contains("http")){
									TorvetecWebActivity.start(parent.getContext(), href);
								} else if (href.contains("tag_")) {
									//标签跳转
									StringBuffer categorys = new StringBuffer();
									// Takes the text after the first underscore, splits it on '#'
									// and joins the parts with commas. For example, "tag_12#34"
									// becomes "12,34".
									String[] categoryId = href.substring(href.indexOf("_") + 1).split("#");
									for (String id: categoryId) {
										categorys.append(id);
										if (categoryId[categoryId.length - 1] != id) {
											categorys.append(",");
										}
									}
									LogUtils.i("qlm", "href : " + href + ", tags : " + categorys);
									CategoryDetailBean categoryDetailBean = new CategoryDetailBean(CategoryDetailBean.COMMON, categorys.toString(), contentBeans.get(childPos));
									CategoryDetailActivity.start(parent.getContext(), categoryDetailBean, 1);
								}else if(href.contains("-")){
									//页面跳转
									String categoryId = href.substring(0, href.indexOf("-"));
									String wallpaperId = href.substring(href.indexOf("-") + 1);
									try {
										EventManager.getInstance().post(new PageJumpEvent(Integer.valueOf(categoryId), Integer.valueOf(wallpaperId)));
									} catch (Exception e) {
										e.printStackTrace();
									}
								//应用跳转
								} else {
									// The href is used as a package id: the store URI is tried
									// first, with the Play Store web page as fallback.
									StoreUtils.openStoreOrBrowser(parent.getContext(), "market://details?id=" + href, "https://play.google.com/store/apps/details?id=" + href);
								}
							}else{
								//跳转到壁纸详情页面
								//数据要一并传过去了
								ArrayList<ContentInfoBean> contentInfo = new ArrayList<>();
								// An empty href opens wallpaper detail with every non-null content
								// info of this row, starting at the clicked child index.
								for(ContentBean bean : contentBeans){
									if(bean.getContentInfo() != null){
										contentInfo.add(bean.getContentInfo());
									}
								}
								WallPaperDetialActivity.start(parent.getContext(), contentInfo, moduleDataBean.getTagIdString(), childPos, moduleDataBean.getModuleId(), moduleDataBean.getModuleId());
							}
						}
					} else if (viewType >= 1) {
						CategoryDetailBean categoryDetailBean;
						// Tag 18 is used for view type 5, or whenever the clicked child module has
						// designers; otherwise tag 17.
						int tag = (viewType == 5) ? 18 : 17;
						if (null != moduleDataBean.getChildmodules().get(childPos).getDesigners() && !moduleDataBean.getChildmodules().get(childPos).getDesigners().isEmpty()) {
							Logger.d("HomeActivity", "\u8df3\u8f6c\u5230\u8bbe\u8ba1\u5e08\u8be6\u60c5\u9875");
							tag = 18;
						} else {//普通分类
							Logger.d("HomeActivity", "\u8df3\u8f6c\u5230\u5206\u7c7b\u8be6\u60c5\u9875");
						}
						categoryDetailBean = new CategoryDetailBean(tag, moduleDataBean.getChildmodules().get(childPos));
						CategoryDetailActivity.start(parent.getContext(), categoryDetailBean, 1);
					}
				}

				@Override
				public void onItemClick(int contentPos) {
					// Single-position clicks come from rows that carry only their own position.
					// Ads do nothing, type 15 opens a designer category page, and every other type
					// is treated as a grid row.
					if (viewType == 100) {
						// ignore.
						return;
					} else if (viewType == 15) {
						Logger.d("HomeActivity", "\u7cbe\u54c1\u8bbe\u8ba1\u5e08,\u8df3\u8f6c\u5230\u5206\u7c7b\u8be6\u60c5\u9875");
						CategoryDetailBean categoryDetailBean = new CategoryDetailBean(CategoryDetailBean.DESIGNER, displayData.get(contentPos));
						CategoryDetailActivity.start(parent.getContext(), categoryDetailBean, 1);
						return;
					} else {
						// A grid row holds only one content, so the whole source module is looked
						// up by module id to fill the detail pager. The start index is the
						// position of the clicked row's content info in that list.
						ModuleDataBean moduleDataBean = findSourceModule(contentPos);
						if (moduleDataBean == null) {
							return;
						}
						ArrayList<ContentInfoBean> contentInfo = new ArrayList<>();
						if(moduleDataBean.getContents() != null && !moduleDataBean.getContents().isEmpty()){
							for(ContentBean bean : moduleDataBean.getContents()){
								if(bean.getContentInfo() != null){
									contentInfo.add(bean.getContentInfo());
								}
							}
						}
						//数据要一并传过去了

						WallPaperDetialActivity.start(
								parent.getContext(),
								contentInfo,
								moduleDataBean.getTagIdString(),
								contentInfo.indexOf(displayData.get(contentPos).getContents().get(0).getContentInfo()),
								moduleDataBean.getModuleId(),
								moduleDataBean.getModuleId());
						//点击图片上报
						int mapId = contentInfo.get(getPositionInModule(contentPos)).getMapid();
						// The list click is reported only when the presenter position is 1 or 2.
						if (mPresenter.getPosition() == 1) {
							AnalyticsReporter.reportWpList(1, mapId);
						} else if (mPresenter.getPosition() == 2) {
							AnalyticsReporter.reportWpList(2, mapId);
						}

						// Items with newStatus 1 are marked as clicked, and then only that
						// row is rebound.
						if (contentInfo.get(getPositionInModule(contentPos)).getNewStatus() == 1) {
							// Once the mark finishes, only this row is rebound; the Boolean result
							// is ignored.
							WallpaperFiles.markClicked(mapId).subscribe(aBoolean -> refreshItem(contentPos, aBoolean), Throwable::printStackTrace);
						}
					}
				}

				private void refreshItem(int contentPos, Boolean aBoolean) throws Exception {
					OnlineStreamPage.this.mAdapter.notifyItemRangeChanged(contentPos, 1);
				}
			}).createViewHolder(parent.getContext(), parent);
		}


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	if (holder == null) return;
            // Binding is chosen by holder class. This check stands apart from the else-if chain
            // below, so a RollBannerViewHolder is still tested against the types that follow.
            if (holder instanceof RollBannerViewHolder) {
                ((RollBannerViewHolder) holder).bindData(displayData.get(position), position);
			}
            if (holder instanceof BtnHorizontalViewHolder) {
                ((BtnHorizontalViewHolder) holder).bindData(displayData.get(position), position);
			} else if (holder instanceof WaterfallViewHolder) {
				((WaterfallViewHolder) holder).bindData(displayData.get(position), position);
			} else if (holder instanceof DesignerHorizontalViewHolder) {
				((DesignerHorizontalViewHolder) holder).bindData(displayData.get(position), position);
            } else if (holder instanceof SlideBannerViewHolder) {
                ((SlideBannerViewHolder) holder).bindData(displayData.get(position), position);
			} else if (holder instanceof OriginalDesignerWallpaperViewHolder) {
                ((OriginalDesignerWallpaperViewHolder) holder).bindData(displayData.get(position), position);
			} else if (holder instanceof GridItemViewHolder) {
                ((GridItemViewHolder) holder).bindData(displayData.get(position), position);
			} else if (holder instanceof CompletiveDesignerViewHolder) {
                ((CompletiveDesignerViewHolder) holder).bindData(displayData.get(position), position);
            } else if(holder instanceof TitleViewHolder){
				((TitleViewHolder) holder).setTitle(displayData.get(position).getModuleName());
            } else if (holder instanceof AdViewHolder) {
                ((AdViewHolder) holder).bindData(displayData.get(position), position);
			}
        }

        @Override
        public int getItemCount() {
        	return displayData != null ? displayData.size() : 0;
        }

		/**
		 * 计算条目在所属模块内容中的位置(不计广告)
		 */
		public int getPositionInModule(int position) {
			// For grid row types, finds the source module with the same id, takes the index of
			// this row's single content in it, and subtracts the ad contents before it. For
			// example, with contents [a, ad, b], the row for b has index 2 with one ad before it,
			// so the result is 1. Returns 0 for other types, or when no module or content matches.
			ModuleDataBean moduleDataBean = displayData.get(position);
			if (moduleDataBean.getModuleLayout() == 8
					|| moduleDataBean.getModuleLayout() == 9
					|| moduleDataBean.getModuleLayout() == 12
					|| moduleDataBean.getModuleLayout() == 13
					|| moduleDataBean.getModuleLayout() == 10
					|| moduleDataBean.getModuleLayout() == 11) {
				for (ModuleDataBean dataBean : sourceData) {
					if (dataBean != null && dataBean.getModuleId() == moduleDataBean.getModuleId()) {
						if (dataBean.getContents() != null && !dataBean.getContents().isEmpty()) {
							// indexOf finds the row's content because wrapData put the same bean
							// objects from the source module into each child row.
							int contentIndex = dataBean.getContents().indexOf(moduleDataBean.getContents().get(0));
							int index = contentIndex;
							for (int i =0; i < contentIndex; ++ i) {
								if (dataBean.getContents().get(i).getAdDataBean() != null) {
									--index;
								}
							}
							return index;
						}
					}
				}
			}
			return 0;
		}
		public ModuleDataBean findSourceModule(int position) {
			// Returns the first source module whose id equals the row's id, or null if none
			// matches.
			ModuleDataBean moduleDataBean = displayData.get(position);
			int moduleId = moduleDataBean.getModuleId();
			ModuleDataBean result = null;
			for (ModuleDataBean dataBean : sourceData) {
				if (dataBean.getModuleId() == moduleId) {
					result = dataBean;
					break;
				}
			}
			return result;
		}

		/**
		 * 在主线程收集当前可见条目的mapid
		 * @param layoutManager 获取排列的可见item的position
		 */
		public void collectVisibleItems(LinearLayoutManager layoutManager) {
			// The emitted 0 only starts the chain, and observeOn moves the collection onto the main
			// thread.
			Single<Integer> single = Single.just(0);
			single.observeOn(AndroidSchedulers.mainThread()).subscribe(index -> collectVisibleItemIds(layoutManager, index));
		}

		private void collectVisibleItemIds(LinearLayoutManager layoutManager, Integer index) throws Exception {
			try {
				// A negative first position means no rows are laid out, so nothing is collected.
				int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
				int lastItemPosition = layoutManager.findLastVisibleItemPosition();
				Map<Integer, StringBuffer> resultMap = new HashMap<>();
				if (firstItemPosition < 0) {
					return;
				}
				List<ModuleDataBean> dataList = displayData;
				// Stops if displayData is shorter than the visible range the layout manager
				// reports.
				if (null == dataList || dataList.size() <= lastItemPosition) {
					return;
				}
				// Keeps one StringBuffer per module id and appends each visible mapid followed by
				// '-'.
				for (int selfFirst = firstItemPosition; selfFirst <= lastItemPosition; selfFirst++) {
					ModuleDataBean moduleDataBean = dataList.get(selfFirst);
					StringBuffer subIds;
					if (resultMap.get(moduleDataBean.getModuleId()) == null) {
						subIds = new StringBuffer();
						resultMap.put(moduleDataBean.getModuleId(), subIds);
					} else {
						subIds = resultMap.get(moduleDataBean.getModuleId());
					}
					// Type 6 adds the mapid of the ViewPager's current page. Type 7 adds the
					// visible items of the nested horizontal list. Grid types add their row's
					// single content. Type 15 adds every resource of the first designer.
					switch (getItemViewType(selfFirst)) {
						case 6:
							View fragment = layoutManager.findViewByPosition(selfFirst);
							if (fragment != null) {
								ViewPager viewPager = fragment.findViewById(R.id.viewpager);
								if (viewPager == null) {
									break;
								}
								int viewpageCurrentItem = viewPager.getCurrentItem();
								if (moduleDataBean != null && moduleDataBean.getContents() != null && !moduleDataBean.getContents().isEmpty() && moduleDataBean.getContents().size() > viewpageCurrentItem) {
									subIds.append(moduleDataBean.getContents().get(viewpageCurrentItem).getContentInfo().getMapid() + "-");
								}
							}
							break;
						case 7:
							if (moduleDataBean != null && moduleDataBean.getContents() != null && !moduleDataBean.getContents().isEmpty()
									&& mRecyclerView.findViewHolderForAdapterPosition(selfFirst) != null
									&& mRecyclerView.findViewHolderForAdapterPosition(selfFirst).itemView != null) {
								RecyclerView baseRecyclerView = (RecyclerView) mRecyclerView.findViewHolderForAdapterPosition(selfFirst).itemView.findViewById(R.id.rv_wallpaper);
								if (null != baseRecyclerView) {
									LinearLayoutManager linearLayoutManager1 = (LinearLayoutManager) baseRecyclerView.getLayoutManager();
									int subFirst = linearLayoutManager1.findFirstVisibleItemPosition();
									int subLast = linearLayoutManager1.findLastVisibleItemPosition();
									if (subFirst >= 0) {
										for (int i = subFirst; i <= subLast; i++) {
											if (moduleDataBean.getContents().size() > i) {
												if (moduleDataBean.getContents().get(i) != null) {
													subIds.append(moduleDataBean.getContents().get(i).getContentInfo().getMapid() + "-");
												}
											}
										}
									}
								}
							}
							break;
						case 8:
						case 9:
						case 10:
						case 12:
						case 13:
							if (moduleDataBean.getContents() != null && !moduleDataBean.getContents().isEmpty()) {
								subIds.append(moduleDataBean.getContents().get(0).getContentInfo().getMapid() + "-");
							}
							break;
						case 15:
							if (moduleDataBean != null && moduleDataBean.getDesigners() != null && !moduleDataBean.getDesigners().isEmpty()) {
								DesignerBean designer = moduleDataBean.getDesigners().get(0);
								if (designer != null) {
									List<ContentInfoBean> contentInfoBeans = designer.getResourceList();
									if (contentInfoBeans != null && !contentInfoBeans.isEmpty()) {
										for (int i = 0; i < contentInfoBeans.size(); i++) {
											subIds.append(contentInfoBeans.get(i).getMapid() + "-");
										}
									}
								}
							}
							break;
						default:
							break;
					}
				}
			} catch (Exception e) {
				// Any exception during collection is printed, and the rest of the pass is skipped.
				e.printStackTrace();
			}
		}
    }
}
