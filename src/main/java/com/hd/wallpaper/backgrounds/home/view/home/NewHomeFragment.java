/*
 * Builds the home screen. Entrance type codes arrive through showEntrances and are shown as cards
 * in a RecyclerView. With three or fewer codes the cards form a horizontal row that snaps to each
 * card's start edge; with more they form a two-column grid. Card clicks (debounced in the adapter)
 * and the settings button are passed to the presenter. When the adapter is first created, a chain
 * of guide steps is queued for the first card's type, and onCreate adds a reflectively loaded
 * figure fragment as a child; onStart reports a home-view statistic.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.hd.wallpaper.backgrounds.TorveTecApplicationLifecycleManager;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.guild.GuildManager;
import com.hd.wallpaper.backgrounds.guild.trigger.ClickGuildStep;
import com.hd.wallpaper.backgrounds.guild.trigger.PreGuildStep;
import com.hd.wallpaper.backgrounds.guild.trigger.VideoGuildStep;
import com.hd.wallpaper.backgrounds.home.presenter.home.NewHomePresenter;
import com.hd.wallpaper.backgrounds.home.presenter.home.NewHomePresenterContract;
import com.torvetec.module.ad.ids.AdSlotIds;
import com.torvetec.module.ad.AdManager;
import com.torvetec.module.ad.provider.AdEventListener;
import com.torvetec.module.common.base.fragment.CommonFragment;
import com.torvetec.module.common.stats.EventReporter;
import com.torvetec.module.common.AppHelper;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.statistics.StatisticsEvent;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewHomeFragment extends CommonFragment implements NewHomeView {

    /**
     * Looked up in initViews; showEntrances uses it, so views must exist before entrances are
     * shown.
     */
    private RecyclerView recyclerView;
    /**
     * Stays null until the first non-null showEntrances call. Later calls reuse it and only swap
     * its list.
     */
    private EntranceAdapter adapter;
    /**
     * Created on the first switch to the linear row and kept, so later switches reattach or detach
     * the same instance.
     */
    private StartSnapHelper snapHelper;
    /**
     * Built in initBundle with the host activity; queueGuides needs it to be set.
     */
    private GuildManager guildManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_home;
    }

    @Override
    public void initBundle(Bundle bundle) {
        guildManager = new GuildManager(getActivity());
    }

    @Override
    public BasePresenter2 createPresenter() {
        return newPresenter();
    }

    public NewHomePresenterContract newPresenter() {
        return new NewHomePresenter(this);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void showEntrances(@Nullable List<Integer> entrances) {
        // A null list is ignored and leaves the current cards and layout untouched.
        if (entrances != null) {
            // 如果功能少，则使用线性布局
            updateLayoutManager(entrances.size() <= 3);

            // 当需要被更新内容的时候，刷新数据
            if (adapter == null) {
                adapter = new EntranceAdapter(entrances);
                adapter.setOnItemClickListener(this::onEntranceClick);
                recyclerView.setAdapter(adapter);
                // Guides are queued only here, so later list updates never queue them again, even
                // if the first type changes.
                queueGuides(entrances);
            } else {
                adapter.setItems(entrances);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The guides introduce the first card's function: its introduction, its video, then the card.
     */
    private void queueGuides(List<Integer> entrances) {
        // An empty list, or a first type with no guide (such as 5), yields -1 and nothing is
        // queued. For example, a first type of 1 maps to guide index 3.
        int guildType = entrances.isEmpty() ? -1 : getGuildIndex(entrances.get(0));
        if (guildType == -1) {
            return;
        }
        PreGuildStep pre = new PreGuildStep(guildType);
        // Each step gets the step before it, so the chain runs introduction, then video, then
        // click; all three are handed to the manager at once.
        VideoGuildStep video = new VideoGuildStep(guildType, pre);
        guildManager.setGuides(pre, video, new ClickGuildStep(guildType, video));
    }

    /**
     * The presenter field comes from createPresenter, which always builds a NewHomePresenter, so
     * this cast holds.
     */
    private void onEntranceClick(int type) {
        ((NewHomePresenterContract) presenter).onEntryClicked(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before any views exist; only the child fragment manager is needed.
        addFigureFragment(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start of the fragment, not just the first, so one event is sent each time
        // the screen comes back.
        reportHomeView();
    }

    @Override
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_main_entrance);
        rootView.findViewById(R.id.v_setting).setOnClickListener(this::onSettingClick);
        // The ad request below is started from this view's click.
        rootView.findViewById(R.id.aiv_testId).setOnClickListener(this::onRetryClick);
    }

    private void onSettingClick(View v) {
        ((NewHomePresenterContract) presenter).onMoreClicked();
    }

    private void onRetryClick(View v) {
        AdManager manager = AdManager.getInstanceLazy();
        manager.loadAd(
                context,
                AdSlotIds.getSlot7Id(),
                new AdEventListener() {
                    @Override
                    public void onAdFailed(int i, @NonNull String s) {

                    }

                    @Override
                    public void onAdFailedWithReason(@NonNull String s, int i, @NonNull String s1) {

                    }

                    @Override
                    public void onAdLoaded(@NonNull String s, @NonNull Object o, @Nullable AdModuleInfoBean adModuleInfoBean) {

                    }

                    @Override
                    public void onAdViewAttached(@NonNull View view) {

                    }

                    @Override
                    public void onAdDestroyed() {

                    }

                    @Override
                    public void onAdRequested(@NonNull String s) {

                    }

                    @Override
                    public void onAdClicked(@NonNull String s) {

                    }

                    @Override
                    public void onAdHidden() {

                    }

                    @Override
                    public void onVideoCompleted() {

                    }
                });
    }

    /**
     * 根据位数动态显示布局
     *
     * @param isLinear 是否使用线性布局
     */
    private void updateLayoutManager(boolean isLinear) {
        RecyclerView.LayoutManager curLayoutManager = recyclerView.getLayoutManager();
        if (isLinear) {
            // GridLayoutManager extends LinearLayoutManager, so the grid has to be excluded
            // explicitly. Without that check, a grid would count as already linear and never be
            // replaced.
            if (curLayoutManager instanceof LinearLayoutManager && !(curLayoutManager instanceof GridLayoutManager)) {
                return;
            }
            LinearLayoutManager newLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(newLayoutManager);
            // All existing decorations are removed first so the offsets of the old layout don't
            // add up with the new ones.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                // 14sp converted to pixels once, when the decoration is created, using the current
                // display metrics.
                @Px
                private final int listenerMarginField = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                        getResources().getDisplayMetrics());

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                           @NonNull RecyclerView.State state) {
                    // Only a left gap is added, so the last card in the row has no trailing space.
                    outRect.set(listenerMarginField, 0, 0, 0);
                }
            });
            if (snapHelper == null) {
                snapHelper = new StartSnapHelper();
            }
            // The row snaps to start edges through StartSnapHelper; the grid branch detaches it
            // again.
            snapHelper.attachToRecyclerView(recyclerView);
        } else {
            if (curLayoutManager instanceof GridLayoutManager) {
                return;
            }
            GridLayoutManager newLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(newLayoutManager);
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Px
                private final int edgeSpacing;
                @Px
                private final int innerSpacing;

                {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Edge spacing is 20sp and inner spacing 6sp. For example, on a display where
                    // 1sp is 3px these become 60px and 18px.
                    edgeSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, dm);
                    innerSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, dm);
                }

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int pos = parent.getChildLayoutPosition(view);
                    // Positions 0 and 1 form the first row of the two-column grid, so they get no
                    // top gap; from position 2 onward each card gets innerSpacing above it.
                    int top = 0; // 第一行顶部无间隔
                    if (pos > 1) {
                        top = innerSpacing;
                    }
                    // Even positions are in the left column. With 60px edge spacing, a left card
                    // gets 60 on the left and 30 on the right, and a right card gets 30 on the
                    // left and 60 on the right. That makes the gap between the columns 60px, the
                    // same as the outer margins.
                    if (pos % 2 == 0) {
                        // 左
                        outRect.set(edgeSpacing, top, edgeSpacing / 2, 0);
                    } else {
                        outRect.set(edgeSpacing / 2, top, edgeSpacing, 0);
                    }

                }
            });
            if (snapHelper != null) {
                // The grid does not snap; passing null detaches the helper from its RecyclerView.
                snapHelper.attachToRecyclerView(null);
            }
        }
    }

    /**
     * Binds entrance type codes to card views. Each item view carries its code as its tag, and one
     * shared click listener reads that tag and passes the code to itemClickListener.
     */
    private static class EntranceAdapter extends RecyclerView.Adapter<EntranceAdapter.EntranceViewHolder> {

        /**
         * Held weakly; it is only read in bindEntrance to look at the current layout manager, and
         * it is cleared when the adapter is detached.
         */
        @Nullable
        private WeakReference<RecyclerView> recyclerViewRef;
        @Nullable
        private List<Integer> items;
        @Px
        private int itemWidth;

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            recyclerViewRef = new WeakReference<>(recyclerView);
            // Fixed card width of 150dp for the horizontal row, converted to pixels when the
            // adapter is attached.
            itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                    recyclerView.getResources().getDisplayMetrics());
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            recyclerViewRef = null;
        }

        /**
         * The list is kept by reference, not copied, and getItemCount reads it directly.
         */
        EntranceAdapter(List<Integer> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public EntranceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull EntranceViewHolder holder, int position) {
            bindEntrance(holder, position);
        }

        interface ItemClickListener {
            void onItemClick(int type);
        }

        @Nullable
        private ItemClickListener itemClickListener;

        void setOnItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * One listener instance is shared by every item, so the 500 ms debounce applies across all
         * cards: a tap on a second card within 500 ms of the first is dropped.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {

            // Starts at -1, so the first click always passes the debounce check.
            private long lastClickTime = -1;

            @Override
            public void onClick(View v) {
                long eventTime = System.currentTimeMillis();
                if (eventTime - lastClickTime > 500) {
                    lastClickTime = eventTime;
                } else {
                    return;
                }
                Object tag = v.getTag();
                // The tag is set in bindEntrance; a view without an Integer tag, or no listener
                // being set, makes the click do nothing.
                if (itemClickListener != null && tag instanceof Integer) {
                    itemClickListener.onItemClick((int) tag);
                }
            }
        };

        /**
         * Only replaces the reference; the caller has to notify the adapter afterwards, as
         * showEntrances does.
         */
        void setItems(List<Integer> items) {
            this.items = items;
        }

        public EntranceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_entrance, parent, false);
            itemView.setOnClickListener(clickListener);
            return new EntranceViewHolder(itemView);
        }

        public void bindEntrance(EntranceViewHolder holder, int position) {
            Integer entranceCode = items.get(position);
            // The default tag holds the code for the click listener; the guide index uses a
            // separate keyed tag in setupGuildClick.
            holder.itemView.setTag(entranceCode);
            holder.bindResource(entranceCode);
            // If the adapter is not attached or the RecyclerView is gone, the inflated layout
            // params are kept unchanged.
            if (recyclerViewRef != null) {
                RecyclerView recyclerView = recyclerViewRef.get();
                if (recyclerView != null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager && !(layoutManager instanceof GridLayoutManager)) {
                        // A linear row gets fixed 150dp cards, while grid cells fill their column
                        // width.
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
                    } else if (layoutManager instanceof GridLayoutManager) {
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        }

        private static class EntranceViewHolder extends RecyclerView.ViewHolder
                implements ViewTreeObserver.OnGlobalLayoutListener {

            TextView label;
            View icon;
            ImageView backImage;
            ImageView frontImage;

            public EntranceViewHolder(@NonNull View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.tv_label);
                icon = itemView.findViewById(R.id.v_icon);
                backImage = itemView.findViewById(R.id.iv_img_back);
                frontImage = itemView.findViewById(R.id.iv_img_front);
            }

            /**
             * 应用与入口类型匹配的资源，值为 -1 的资源不设置
             */
            void bindResource(int code) {
                // Goes through the enum entries in order and stops at the first one whose
                // entranceType matches. A code with no entry sets no resources.
                for (EntranceResource value : EntranceResource.values()) {
                    if (value.entranceType != code) {
                        continue;
                    }
                    // Fields set to -1 are skipped. For example, noFunction only sets the
                    // background image.
                    if (value.nameRes != -1) {
                        label.setText(value.nameRes);
                    }
                    if (value.iconRes != -1) {
                        icon.setBackgroundResource(value.iconRes);
                    }
                    if (value.logoRes != -1) {
                        frontImage.setImageResource(value.logoRes);
                    }
                    if (value.bgRes != -1) {
                        backImage.setImageResource(value.bgRes);
                    }

                    setupGuildClick(code);
                    break;
                }
            }

            void setupGuildClick(int type) {
                int index = getGuildIndex(type);
                if (index == -1) {
                    return;
                }
                // The guide index is stored under its own tag key so it does not overwrite the
                // entrance code in the default tag.
                itemView.setTag(R.id.id_click_guild, index);
                // The holder itself listens for the next global layout of the background image, so
                // the notice is sent once the card has been laid out.
                backImage.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so one registration gives one notification
                // even though global layout fires many times.
                backImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                GuildManager.notifyGuideShown();
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Snap helper that lines the chosen child up with the start padding edge instead of the
     * center.
     */
    public static class StartSnapHelper extends LinearSnapHelper {

        @Nullable
        private OrientationHelper verticalHelper;

        @Nullable
        private OrientationHelper horizontalHelper;

        @Nullable
        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // Entry 0 is the horizontal distance and entry 1 the vertical one; an axis that cannot
            // scroll stays 0.
            int[] out = new int[]{0, 0};

            if (layoutManager.canScrollHorizontally()) {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
            }
            if (layoutManager.canScrollVertically()) {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
            }

            return out;
        }

        @Nullable
        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            // Linear managers, including grids, use the custom start-based choice; any other
            // manager falls back to the center-based choice of the parent class.
            if (layoutManager instanceof LinearLayoutManager) {
                if (layoutManager.canScrollHorizontally()) {
                    return findSnapViewInLinear(layoutManager, getHorizontalHelper(layoutManager));
                } else {
                    return findSnapViewInLinear(layoutManager, getVerticalHelper(layoutManager));
                }
            }
            return super.findSnapView(layoutManager);
        }

        private int distanceToStart(View targetView, OrientationHelper helper) {
            // Positive means the child begins after the start edge. For example, a decorated start
            // of 40px with 10px of start padding gives 30px.
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }

        /**
         * 首个可见子项显示过半时对齐到它，否则对齐到下一个子项；
         * 最后一项完全可见时不再对齐
         *
         * @param layoutManager  LinearLayoutManager
         * @param helper 水平 or 垂直
         */
        private View findSnapViewInLinear(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
            if (layoutManager instanceof LinearLayoutManager) {

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // When the last item is already fully visible no snap is returned, so the list can
                // rest at its end without being pulled back.
                boolean isLastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                        == layoutManager.getItemCount() - 1;

                if (firstVisibleItemPosition == RecyclerView.NO_POSITION || isLastItem) {
                    return null;
                }
                View firstChild = layoutManager.findViewByPosition(firstVisibleItemPosition);
                // For example, a first child 150px wide whose decorated end is at 80px (at least
                // 75) is snapped back to. If its end is at 60px, the next child is snapped to
                // instead.
                if (helper.getDecoratedEnd(firstChild) >= helper.getDecoratedMeasurement(firstChild) / 2
                        && helper.getDecoratedEnd(firstChild) > 0) {
                    return firstChild;
                } else {
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition()
                            == layoutManager.getItemCount() - 1) {
                        return null;
                    } else {
                        return layoutManager.findViewByPosition(firstVisibleItemPosition + 1);
                    }
                }

            }

            return super.findSnapView(layoutManager);
        }

        /**
         * Created on the first call and reused while the layout manager stays the same.
         */
        private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
            if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return verticalHelper;
        }

        /**
         * Uses the same caching as the vertical helper; swapping layout managers in
         * updateLayoutManager makes a new helper on the next call.
         */
        private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
            if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return horizontalHelper;
        }

    }

    // 入口类型对应的引导序号，无引导时为 -1
    private static int getGuildIndex(int entranceType) {
        // Types without a case, such as 5 or any negative code, stay -1. For example, type 3 gives
        // 4 and type 6 gives 7.
        int index = -1;
        switch (entranceType) {
            case 0:
                index = 1;
                break;
            case 1:
                index = 3;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 4;
                break;
            case 4:
                index = 5;
                break;
            case 6:
                index = 7;
                break;
            case 7:
                index = 8;
                break;
        }
        return index;
    }

    private void addFigureFragment(Bundle savedInstanceState) {
        Class<?> cls;
        try {
            // The class is loaded by name. If it is absent, the stack trace is printed and no
            // figure fragment is added.
            cls = Class.forName("com.torvetec.module.figureedit.ui.main.FigureFragment");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The simple class name is the tag used both to add the fragment and to find it again
        // after a restore.
        String tag = cls.getSimpleName();
        FragmentManager fm = getChildFragmentManager();
        // After a restore, the child fragment manager brings the fragment back on its own. It is
        // found by tag and shown or re-attached instead of being added a second time.
        if (savedInstanceState != null) {
            Fragment figureFragment = fm.findFragmentByTag(tag);
            if (figureFragment != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                if (figureFragment.isHidden()) {
                    transaction.show(figureFragment);
                } else if (figureFragment.isDetached()) {
                    transaction.attach(figureFragment);
                }
                transaction.commit();
                return;
            }
        }
        Fragment figureFragment;
        try {
            // Needs a public no-argument constructor; any failure to create it is printed and the
            // method returns without adding anything.
            figureFragment = (Fragment) cls.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("bool",false);
            figureFragment.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        // Added to the fl_main_container view, which must exist in this fragment's layout once
        // views are created.
        transaction.add(R.id.fl_main_container, figureFragment, tag);
        transaction.commit();
    }

    private void reportHomeView() {
        // 0 on first launch and 1 otherwise; if the lifecycle manager's stopped flag is set, 2
        // overrides both. The value is sent as the event's first parameter.
        int type = !AppHelper.isFirstLaunch() ? 1 : 0;
        if (TorveTecApplicationLifecycleManager.getInstance().stopped) {
            type = 2;
        }
        EventReporter.report(new StatisticsEvent.EventBuilder(requireContext(), "home_view")
                .firstParam(String.valueOf(type)).build());
    }

    // 分类
    private enum EntranceResource {
        /**
         * Columns are entranceType, nameRes, iconRes, logoRes and bgRes. A value of -1 means the
         * resource is not set, and bindResource matches on the first column.
         */
        noFunction(-1, -1, -1, -1, R.mipmap.bg_entrance_no_function),
        figure(1, R.string.function_figure, R.mipmap.ic_figure_small, R.mipmap.ic_entrance_figure, R.mipmap.bg_entrance_figure),
        filter(2, R.string.function_filter, R.mipmap.ic_filter_small, R.mipmap.ic_entrance_filter, R.mipmap.bg_entrance_filter),
        old(0, R.string.function_old, R.mipmap.ic_old_small, R.mipmap.ic_entrance_old, R.mipmap.bg_entrance_old),
        child(4, R.string.function_child, R.mipmap.ic_child_small, R.mipmap.ic_entrance_child, R.mipmap.bg_entrance_child),
        hairChange(6, R.string.function_hair_change, R.mipmap.ic_hair_small, R.mipmap.ic_entrance_hair, R.mipmap.bg_entrance_hair),
        wallpaper(3, R.string.function_wallpaper, R.mipmap.ic_wallpaper_small, R.mipmap.ic_entrance_wallpaper, R.mipmap.bg_entrance_wallpaper),
        smallVideo(5, R.string.function_small_video, R.mipmap.ic_small_video_small, R.mipmap.ic_entrance_small_video, R.mipmap.bg_entrance_small_video),
        genderChange(7, R.string.function_gender_change, R.mipmap.ic_small_gender, R.mipmap.ic_entrance_gender, R.mipmap.bg_entrance_gender),
        ;

        private final int entranceType;
        private final int nameRes;
        private final int iconRes;
        private final int logoRes;
        private final int bgRes;

        EntranceResource(int entranceType, int nameRes, int iconRes, int logoRes, int bgRes) {
            this.entranceType = entranceType;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.logoRes = logoRes;
            this.bgRes = bgRes;
        }
    }
}
