/*
 * Shows a row of category tabs and a two-column staggered grid of mould previews for the selected
 * tab, acting as the view side of FigurePresenter. Loading starts in onViewCreated. The
 * presenter's catalog result reaches showCatalog, populateTabs rebuilds the tabs and selects the
 * first one, and each selection stores selectedSplitter and asks the presenter for that tab's
 * content, which returns through showContent into FigureAdapter. Catalog and content each have a
 * MultiStateLayout and a loading flag that is set when a request starts and cleared by its show
 * call, so a delayed check shows the loading state only for slow responses. In cut list mode the
 * tabs are hidden, only the home module is loaded and click reporting is skipped.
 */
package com.torvetec.module.figureedit.ui.main;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.tabs.TabLayout;
import com.torvetec.module.common.base.fragment.CommonFragment;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.stats.EventReporter;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.util.ClickUtils;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.common.util.toast.ToastUtils;
import com.torvetec.module.common.widget.RefreshingView;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.event.MouldUnlockedEvent;
import com.torvetec.module.figureedit.bean.ModuleInfo;
import com.torvetec.module.figureedit.bean.MouldItem;
import com.torvetec.module.framework.statistics.StatisticsEvent;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FigureFragment extends CommonFragment implements FigureView {
    /**
     * The tab selection animation applies these colors to the tab text; they are parsed once, when
     * the class loads.
     */
    private static final int TAB_SELECTED_COLOR = Color.parseColor("#FFA700");
    private static final int TAB_UNSELECTED_COLOR = Color.parseColor("#A9A9A9");

    /**
     * Read from the "bool" argument. When true, the tab row is hidden, loadHome replaces
     * loadCatalog and reportClick sends nothing.
     */
    private boolean isCutListMode = false;
    /**
     * Taken from the unlock service at startup and used up by the first click on an item whose
     * isAvailable() is false; that click calls unlock() on the item and clears this flag.
     */
    private boolean isUnlocked = false;

    private ViewGroup titleTabContainer;
    private MultiStateLayout catalogLayout;
    private MultiStateLayout contentLayout;
    private TabLayout splitterTabs;
    private RecyclerView contentList;

    private FigureAdapter adapter;

    /**
     * Stays null until the first catalog arrives, and loadContent treats null as a reason to
     * reload the catalog instead of content.
     */
    private ModuleInfo selectedSplitter;
    /**
     * Set when a load starts and cleared by the matching show or error call, so the check posted
     * 300 ms later can tell whether a response is still pending.
     */
    private final AtomicBoolean catalogLoading = new AtomicBoolean(false);
    private final AtomicBoolean contentLoading = new AtomicBoolean(false);

    @Override
    public BasePresenter2 createPresenter() {
        return newPresenter();
    }

    @Override
    public void initBundle(Bundle arguments) {
        // Reads the fragment's own arguments rather than the passed bundle; without arguments the
        // fragment stays in normal tab mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCutListMode = bundle.getBoolean("bool");
        }
        // Asked only here, so a later unlock reaches this fragment only through onUnlockEvent,
        // which reloads content but leaves this flag unchanged.
        isUnlocked = ServiceRouter.getService(IUnlock.class).isUnlocked(3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_figure;
    }

    @Override
    public void initViews() {
        titleTabContainer = rootView.findViewById(R.id.vg_title_tab);
        catalogLayout = rootView.findViewById(R.id.msl_catalog);
        contentLayout = rootView.findViewById(R.id.msl_content);
        splitterTabs = rootView.findViewById(R.id.tab_splitter_container);
        contentList = rootView.findViewById(R.id.rv_content);

        // Both helpers use the fields assigned above, so the views must be found first.
        initTabs();
        initRecyclerView();
    }

    @Override
    public void initListeners() {
        // Each state layout has its own error page with a refresh button: the catalog one restarts
        // the whole catalog load, and the content one reloads only the selected tab.
        catalogLayout.findViewById(R.id.layout_error)
                .findViewById(R.id.btn_refresh)
                .setOnClickListener(this::onCatalogRetry);
        contentLayout.findViewById(R.id.layout_error)
                .findViewById(R.id.btn_refresh)
                .setOnClickListener(this::onRetryClick);
        // Each layout gets its own listener instance because each listener caches the loading and
        // error views of the layout it watches.
        catalogLayout.addOnLayoutChangeListener(new PaddingListener());
        contentLayout.addOnLayoutChangeListener(new PaddingListener());
    }

    private void onCatalogRetry(View view) {
        loadCatalog();
    }

    private void onRetryClick(View view) {
        loadContent();
    }

    public FigurePresenter newPresenter() {
        return new FigurePresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts once the view exists, because the results switch states on the
        // layouts that initViews found.
        loadCatalog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscription lasts exactly as long as
        // the fragment.
        EventManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockEvent(MouldUnlockedEvent event) {
        loadContent();
    }

    @Override
    public void showCatalog(List<ModuleInfo> list) {
        // Clearing the flag first keeps the pending delayed check from switching to the loading
        // state after data has arrived.
        catalogLoading.set(false);
        // A null list and an empty list both show the empty state; tabs that were already built
        // are left as they are.
        if (list == null || list.size() == 0) {
            catalogLayout.switchState(MultiStateLayout.STATE_EMPTY);
        } else {
            catalogLayout.switchState(MultiStateLayout.STATE_CONTENT);
            // populateTabs rebuilds every tab and selects the first one, which starts a content
            // load.
            populateTabs(list);
        }
    }

    @Override
    public void showContent(List<MouldItem> list) {
        contentLoading.set(false);
        // Stops the refresh animation that showContentLoadingIfSlow may have started, whether or
        // not it ran; a view that is not a RefreshingView is left alone.
        View swipeRefresh = contentLayout.findViewById(R.id.rv_refresh);
        if (swipeRefresh instanceof RefreshingView) {
            ((RefreshingView) swipeRefresh).setRefreshAnimate(false);
        }
        if (list == null || list.size() == 0) {
            contentLayout.switchState(MultiStateLayout.STATE_EMPTY);
        } else {
            contentLayout.switchState(MultiStateLayout.STATE_CONTENT);
            populateContent(list);
        }
    }

    @Override
    public void showCatalogError(List<ModuleInfo> list, String errorText) {
        catalogLoading.set(false);
        View swipeRefresh = catalogLayout.findViewById(R.id.rv_refresh);
        if (swipeRefresh instanceof RefreshingView) {
            ((RefreshingView) swipeRefresh).setRefreshAnimate(false);
        }
        // The presenter passes null only when it has no cached tabs, so only then does the error
        // page with its retry button appear.
        if (list == null || list.size() == 0) {
            catalogLayout.switchState(MultiStateLayout.STATE_ERROR);
        } else {
            // Cached tabs are shown and rebuilt, and the first tab is selected again, which
            // reloads content.
            catalogLayout.switchState(MultiStateLayout.STATE_CONTENT);
            populateTabs(list);
        }
        // The toast shows in both branches, so a failure is reported even when cached tabs remain
        // on screen.
        ToastUtils.show(errorText, 2000);
    }

    @Override
    public void showContentError(List<MouldItem> list, String errorText) {
        contentLoading.set(false);
        View swipeRefresh = contentLayout.findViewById(R.id.rv_refresh);
        if (swipeRefresh instanceof RefreshingView) {
            ((RefreshingView) swipeRefresh).setRefreshAnimate(false);
        }
        // Same rule as for the catalog: cached items stay visible with a toast, and otherwise the
        // error page is shown.
        if (list == null || list.size() == 0) {
            contentLayout.switchState(MultiStateLayout.STATE_ERROR);
        } else {
            contentLayout.switchState(MultiStateLayout.STATE_CONTENT);
            populateContent(list);
        }
        ToastUtils.show(errorText, 2000);
    }

    /**
     * The tab position is sent as the fourth parameter; nothing at all is sent in cut list mode.
     */
    private void reportClick(String mouldId, String tabPosition) {
        if (isCutListMode) {
            return;
        }
        EventReporter.report(new StatisticsEvent.EventBuilder(requireContext(), "home_click")
                .firstParam(mouldId)
                .secondParam("6")
                .fourthParam(tabPosition)
                .build());
    }

    private void initTabs() {
        // In cut list mode no selection listener is added, so content loads only through the
        // direct selectSplitter call at the end of populateTabs.
        if (isCutListMode) {
            titleTabContainer.setVisibility(View.GONE);
            return;
        }

        splitterTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // compareAndSet returns true only on its first call, so the first selection this
            // listener sees is not reported and every later one is. The flag is never reset when
            // the tabs are rebuilt.
            private final AtomicBoolean firstSelection = new AtomicBoolean(false);
            private final TimeInterpolator interpolator = new DecelerateInterpolator();
            private final float selectedScale;
            private final float selectedOffsetY;

            {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Scale that makes the 16sp text look like 22sp. Both sizes use the same metrics,
                // so the result is 22 / 16 = 1.375 at any density.
                selectedScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, displayMetrics)
                        / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics);
                // Negative so that selected text rises by 3sp, which is 9 px at a scaled density
                // of 3.
                selectedOffsetY = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, displayMetrics);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The animation runs before the tag check, so a tab without a ModuleInfo tag still
                // animates but loads nothing.
                animateTab(tab, true);
                Object tag = tab.getTag();
                if (tag instanceof ModuleInfo) {
                    ModuleInfo moduleInfo = (ModuleInfo) tag;
                    // Stores the tab and starts its content load.
                    selectSplitter(moduleInfo);
                    if (!firstSelection.compareAndSet(false, true)) {
                        AnalyticsReporter.report("main_cuttpclassfy_a000", moduleInfo.moduleId);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                animateTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // Both branches run the same 150 ms decelerating animation toward opposite end values.
            // The text color and typeface change at once rather than animating.
            private void animateTab(TabLayout.Tab tab, boolean selected) {
                View customView = tab.getCustomView();
                // A tab without a custom view has nothing to animate.
                if (customView == null) {
                    return;
                }
                if (selected) {
                    View indicator = customView.findViewById(R.id.v_indicator);
                    // The indicator is made visible before it fades in. The unselect branch only
                    // fades it to alpha 0 and leaves it visible.
                    indicator.setVisibility(View.VISIBLE);
                    indicator.animate()
                            .setDuration(150)
                            .setInterpolator(interpolator)
                            .alpha(1)
                            .start();
                    TextView textView = customView.findViewById(R.id.tv_text);
                    textView.setTextColor(TAB_SELECTED_COLOR);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.animate()
                            .setDuration(150)
                            .setInterpolator(interpolator)
                            .translationY(selectedOffsetY)
                            .scaleX(selectedScale)
                            .scaleY(selectedScale)
                            .start();
                } else {
                    View indicator = customView.findViewById(R.id.v_indicator);
                    indicator.animate()
                            .setDuration(150)
                            .setInterpolator(interpolator)
                            .alpha(0)
                            .start();
                    TextView textView = customView.findViewById(R.id.tv_text);
                    textView.setTextColor(TAB_UNSELECTED_COLOR);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    textView.animate()
                            .setDuration(150)
                            .setInterpolator(interpolator)
                            .translationY(0)
                            .scaleX(1)
                            .scaleY(1)
                            .start();
                }
            }
        });
    }

    private void initRecyclerView() {
        // Two vertical columns whose cell heights follow each preview's ratio.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the manager does not move items on its own to close gaps between
        // the columns, so the scroll listener below invalidates the span assignments itself.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        contentList.setLayoutManager(layoutManager);
        // The list's own size is taken as independent of adapter changes, so updates do not
        // re-measure the list.
        contentList.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged swaps the cells without fades.
        contentList.setItemAnimator(null);
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // One slot per column. Each slot receives the adapter position of the first fully
                // visible item in that column.
                int[] spans = new int[2];
                layoutManager.findFirstCompletelyVisibleItemPositions(spans);
                // reassign spans when scrolling stops with item 1 first fully visible in a column
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (spans[0] == 1 || spans[1] == 1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
    }

    private void loadCatalog() {
        // The flag is set before the request so that a response arriving within 300 ms clears it
        // and the loading state never shows.
        catalogLoading.set(true);
        // Cut list mode loads only the home module as a single tab; normal mode loads the full
        // catalog.
        if (isCutListMode) {
            ((FigurePresenter) presenter).loadHome();
        } else {
            ((FigurePresenter) presenter).loadCatalog();
        }
        // Runs showCatalogLoadingIfSlow 300 ms after the request starts.
        HandlerUtils.postDelayed(this::showCatalogLoadingIfSlow, 300);
    }

    private void showCatalogLoadingIfSlow() {
        // Shows the loading state and the refresh animation only if no response has arrived yet,
        // so fast loads do not flash a spinner.
        if (catalogLoading.get()) {
            catalogLayout.switchState(MultiStateLayout.STATE_LOADING);
            View swipeRefresh = catalogLayout.findViewById(R.id.rv_refresh);
            if (swipeRefresh instanceof RefreshingView) {
                ((RefreshingView) swipeRefresh).setRefreshAnimate(true);
            }
        }
    }

    private void loadContent() {
        // With no tab selected yet, the catalog is reloaded and the content area shows empty.
        // Content then loads when the new catalog selects its first tab, so a content retry before
        // any catalog has arrived becomes a catalog load.
        ensureCatalogLoaded();
        if (selectedSplitter == null) {
            contentLayout.switchState(MultiStateLayout.STATE_EMPTY);
            return;
        }
        // Follows the same delayed loading pattern as loadCatalog, using its own flag.
        contentLoading.set(true);
        ((FigurePresenter) presenter).loadContent(selectedSplitter);
        HandlerUtils.postDelayed(this::showContentLoadingIfSlow, 300);
    }

    private void showContentLoadingIfSlow() {
        if (contentLoading.get()) {
            contentLayout.switchState(MultiStateLayout.STATE_LOADING);
            View swipeRefresh = contentLayout.findViewById(R.id.rv_refresh);
            if (swipeRefresh instanceof RefreshingView) {
                ((RefreshingView) swipeRefresh).setRefreshAnimate(true);
            }
        }
    }

    private void populateTabs(List<ModuleInfo> splitters) {
        // Old tabs are removed first, so a rebuild after an error or a reload does not duplicate
        // them.
        splitterTabs.removeAllTabs();
        for (ModuleInfo splitter : splitters) {
            View tabView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_splitter, splitterTabs, false);
            TextView textView = tabView.findViewById(R.id.tv_text);
            textView.setText(splitter.name);

            ViewGroup.LayoutParams params = tabView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tabView.setLayoutParams(params);

            TabLayout.Tab tab = splitterTabs.newTab();
            tab.setTag(splitter);
            tab.setCustomView(tabView);
            // setCustomView puts the view inside the tab's own view. That container's padding and
            // background are cleared so the custom view fills the whole tab.
            ViewParent parent = tabView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.setPadding(0, 0, 0, 0);
                viewGroup.setBackground(null);
            }
            // Adding the first tab to an empty TabLayout selects it, so in normal mode this fires
            // onTabSelected for the first splitter.
            splitterTabs.addTab(tab);
        }
        // Both callers pass only non-empty lists, so index 0 exists. In cut list mode, where no
        // tab listener exists, this call is what starts the content load.
        selectSplitter(splitters.get(0));
    }

    private void populateContent(List<MouldItem> items) {
        // A single adapter is created and kept; later lists only replace its items, so the list
        // and its decoration are reused.
        if (adapter == null) {
            adapter = new FigureAdapter(items);
            contentList.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The field is stored before loading because loadContent reads it.
     */
    private void selectSplitter(ModuleInfo splitter) {
        selectedSplitter = splitter;
        loadContent();
    }

    private void ensureCatalogLoaded() {
        if (selectedSplitter == null) {
            loadCatalog();
        }
    }

    /**
     * Gives a state layout's loading and error views bottom padding equal to the part of the
     * layout that is hidden off screen, so their content centers in the visible area.
     */
    private static class PaddingListener implements View.OnLayoutChangeListener {

        private final Rect rect = new Rect();
        private View loadingView;
        private View errorView;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // getLocalVisibleRect returns false when no part of the view is visible, so nothing is
            // adjusted then.
            if (!v.getLocalVisibleRect(rect)) { // no rect, return
                return;
            }
            // Each view is looked up until it is found and then kept; a view missing on one pass
            // is looked up again on the next layout.
            if (loadingView == null) {
                loadingView = v.findViewById(R.id.layout_loading);
            }
            if (errorView == null) {
                errorView = v.findViewById(R.id.layout_error);
            }
            if (loadingView == null && errorView == null) { // no view, return
                return;
            }
            int height = bottom - top;
            int rectHeight = rect.height();
            // Example: a layout 1600 px tall with 1000 px visible gets 600 px of bottom padding,
            // and a fully visible layout gets 0.
            int paddingHeight = Math.max(0, height - rectHeight);
            if (errorView != null) {
                // The error view gets no padding when less than 500 px is visible. The loading
                // view below uses a 300 px threshold instead.
                if (rectHeight < 500) {
                    errorView.setPadding(0, 0, 0, 0);
                } else {
                    errorView.setPadding(0, 0, 0, paddingHeight);
                }
            }
            if (loadingView != null) {
                if (rectHeight < 300) {
                    loadingView.setPadding(0, 0, 0, 0);
                } else {
                    loadingView.setPadding(0, 0, 0, paddingHeight);
                }
            }
        }
    }

    /**
     * Binds MouldItem entries into grid cells. It is an inner class so that it can reach the
     * presenter, isUnlocked, the list width and the fragment's context.
     */
    private class FigureAdapter extends RecyclerView.Adapter {

        /**
         * The adapter holds its own list. setItems replaces the contents, so later changes to a
         * list that was passed in do not reach the adapter.
         */
        private final List<MouldItem> items = new ArrayList<>();
        /**
         * One listener is shared by all cells; onItemClick finds the cell's holder through the
         * view tag set in FigureViewHolder.
         */
        private final View.OnClickListener itemClickListener = this::onItemClick;
        private final RoundedCorners roundedTransform;
        private final int columnPadding;
        private boolean decorationAdded = false;

        private FigureAdapter(List<MouldItem> items) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    4, displayMetrics);
            // A 4dp corner radius rounded to the nearest pixel: at density 2.75 it is 11.0, and
            // adding 0.5 then truncating gives 11.
            roundedTransform = new RoundedCorners((int) (margin + 0.5f));
            // Truncated rather than rounded: 9dp at density 2.75 is 24.75, which gives 24.
            columnPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    9, displayMetrics);
            setItems(items);
        }

        private void onItemClick(View itemView) {
            // Returns early when ClickUtils refuses the click, so nothing is opened or reported.
            if (!ClickUtils.isClickAllowed()) {
                return;
            }
            FigureViewHolder viewHolder = (FigureViewHolder) itemView.getTag();
            MouldItem item = viewHolder.item;
            // The single unlock taken at startup is used by the first such click and then cleared,
            // so later clicks on other such items do not unlock them.
            if (isUnlocked && !item.isAvailable()) {
                isUnlocked = false;
                item.unlock();
            }
            ((FigurePresenter) presenter).openDetail(item.mould, isCutListMode, 502);
            // The position is the index of the selected tab in the tab row, sent as text.
            reportClick(String.valueOf(item.mould.id), String.valueOf(splitterTabs.getSelectedTabPosition()));
            AnalyticsReporter.report(isCutListMode ? "cut_list_a000" : "main_cuttp_a000", item.mould.id);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The flag keeps a second attach from stacking another decoration on the list.
            if (!decorationAdded) {
                decorationAdded = true;
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                        // An even span index gets columnPadding on its left side, and an odd one
                        // gets it on its right side.
                        if (lp.getSpanIndex() % 2 == 0) {
                            outRect.set(columnPadding, 0, 0, 0);
                        } else {
                            outRect.set(0, 0, columnPadding, 0);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public FigureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mould_figure,
                    parent, false);
            itemView.setOnClickListener(itemClickListener);
            // The true flag makes the holder find its views and tag itself, which onItemClick
            // relies on.
            return new FigureViewHolder(true, itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MouldItem item = items.get(position);
            // Half the list's inner width minus one column offset, matching the decoration's
            // inset. For example, (1080 - 0 - 0) / 2 - 24 = 516 px.
            int itemWidth = (contentList.getWidth() - contentList.getPaddingStart() - contentList.getPaddingEnd()) / 2 - columnPadding;
            ((FigureViewHolder) holder).bind(context, itemWidth, item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<MouldItem> list) {
            // Cleared and refilled, so the adapter keeps the same list object.
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        class FigureViewHolder extends RecyclerView.ViewHolder {

            ImageView previewView;
            TextView tipsView;
            MouldItem item;

            FigureViewHolder(boolean click, View itemView) {
                super(itemView);
                // Only when click is set are the views looked up and the holder stored as the item
                // view's tag.
                if (click) {
                    previewView = itemView.findViewById(R.id.iv_preview);
                    tipsView = itemView.findViewById(R.id.tv_tips_state);
                    itemView.setTag(this);
                }
            }

            void bind(Context context, int itemWidth, MouldItem item) {
                this.item = item;
                // The tips view is shown only for items whose isAvailable() returns true.
                tipsView.setVisibility(item.isAvailable() ? View.VISIBLE : View.GONE);
                // layout params
                int paddingStart = itemView.getPaddingLeft();
                int paddingEnd = itemView.getPaddingRight();
                ViewGroup.LayoutParams params = previewView.getLayoutParams();
                // The preview width is the cell width minus the item view's horizontal padding,
                // and its height follows the mould ratio: a width of 500 with a ratio of 1.5 gives
                // 750 px.
                params.width = itemWidth - paddingStart - paddingEnd;
                params.height = (int) (item.mould.ratio * params.width);
                previewView.setLayoutParams(params);
                // Decoded as ARGB_8888, center-cropped and then rounded in that order, with a
                // placeholder and no fade-in.
                ImageLoader.with(context)
                        .load(item.mould.previewUrl)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .transform(
                                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                roundedTransform)
                        .placeholder(R.drawable.img_placehold)
                        .dontAnimate()
                        .into(previewView);
            }
        }
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // The presenter observes its LiveData against this fragment's own lifecycle.
        return this;
    }
}
