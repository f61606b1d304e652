/*
 * Shows the recommendation tab as a ViewPager with one OnlineStreamPage per child module. The
 * presenter delivers the root module to showModules, which builds the adapter and selects a page
 * after a delay. EventBus events make it jump to a page and module: the target is applied at once
 * and also kept as pending, so that loadDataFinished can apply it again once that page's data is
 * ready. On start, if no modules are loaded yet and preloading has begun, it watches the preloaded
 * home and page data and opens a category detail screen for the first module found with a fixed
 * id.
 */
package com.hd.wallpaper.backgrounds.home.view.recommend;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.category.bean.CategoryDetailBean;
import com.hd.wallpaper.backgrounds.category.view.CategoryDetailActivity;
import com.hd.wallpaper.backgrounds.home.preload.PreloadCache;
import com.hd.wallpaper.backgrounds.home.presenter.RecommendPresenter;
import com.hd.wallpaper.backgrounds.home.presenter.RecommendPresenterBase;
import com.hd.wallpaper.backgrounds.home.view.CodeEvent;
import com.hd.wallpaper.backgrounds.home.view.OnlineStreamPage;
import com.hd.wallpaper.backgrounds.toast.StopWatch;
import com.torvetec.module.common.base.fragment.CommonFragment;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推荐页
 */
public class RecommendFragment extends CommonFragment implements RecommendView {

    /**
     * Index of the selected page, or -1 before any is chosen; written by onPageSelected and
     * showModules, and read by the delayed callbacks.
     */
    private int currentPosition = -1;

    /**
     * Zero-based page index of a jump still waiting for data, or -1 when none is pending.
     */
    private int pendingPosition = -1;

    /**
     * Module to scroll to inside the pending page; 0 means none.
     */
    private int pendingModuleId;

    private ViewPager viewPager;

    /**
     * Null until showModules runs, and replaced by every later call to it.
     */
    private OnlineStreamPagerAdapter pagerAdapter;

    public RecommendFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the @Subscribe methods; it is matched by the unregister call in onDestroy.
        EventManager.getInstance().register(this);
        // Posted so the report runs after onCreate returns, not inside it.
        HandlerUtils.post(this, RecommendFragment::logFirstPageShown);
    }

    private static void logFirstPageShown() {
        AnalyticsReporter.reportByName("wp_f000");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but observeModuleData returns early once modules exist or
        // preloading has not started.
        observeModuleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jumpToModule(PageJumpEvent event) {
        if (event == null) {
            return;
        }
        if (viewPager != null) {
            // event.page is one-based: page 3 selects index 2.
            viewPager.setCurrentItem(event.page - 1);
            if (pagerAdapter != null) {
                pagerAdapter.scrollToModule(event.page - 1, event.moduleId);
            }
        }
        // Always stored, even after an immediate jump, so the jump is applied again when the
        // page's data finishes loading.
        pendingPosition = event.page - 1;
        pendingModuleId = event.moduleId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadDataFinished(CodeEvent event) {
        if (event == null) {
            return;
        }
        // Any finished load shows the content, whether or not a jump is pending.
        showContent();
        if (pendingPosition != -1) {
            // The event code is matched against module ids to find which page finished, and the
            // pending jump applies only if it is that page.
            final int pageIndex = pagerAdapter.indexOfModule(String.valueOf(event.code));
            if (pageIndex == pendingPosition) {
                viewPager.setCurrentItem(pendingPosition);
                // The pending state is cleared only when a module id was given; with id 0 the page
                // stays pending and is selected again by later matching events.
                if (pendingModuleId != 0) {
                    pagerAdapter.scrollToModule(pendingPosition, pendingModuleId);
                    pendingPosition = -1;
                    pendingModuleId = 0;
                }
            }
        }
    }

    @Override
    public void initBundle(Bundle arguments) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void initView() {
        viewPager = rootView.findViewById(R.id.viewpager);
        // Keeps only the neighbouring page on each side attached.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page reports itself as shown and requests its ad.
                currentPosition = position;
                if (pagerAdapter != null) {
                    pagerAdapter.reportPageShownAt(position);
                    pagerAdapter.loadAdAt(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public RecommendPresenterBase createPresenter() {
        return new RecommendPresenter(this);
    }

    @Override
    public void onRetry() {
        showContent();
        ((RecommendPresenterBase) presenter).loadData();
    }

    @Override
    public void showModuleList(List<ModuleDataBean> data) {
    }

    @Override
    public void showModules(ModuleDataBean data, int rootModuleId) {
        List<ModuleDataBean> childmodules = data.getChildmodules();
        // rootModuleId is used directly as the page index to select.
        currentPosition = rootModuleId;
        // The new adapter rebuilds both the pages and the module-to-index map, so any earlier page
        // views are dropped.
        pagerAdapter = new OnlineStreamPagerAdapter(childmodules);
        viewPager.setAdapter(pagerAdapter);
        // currentPosition is selected 500 ms after the adapter is set. If that page was already
        // shown, its shown event follows 1000 ms later on an IO thread, 1.5 s after this call in total.
        Single.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::scrollToCurrentAfterDelay);
        StopWatch.stop();
    }

    private void scrollToCurrentAfterDelay(Long aLong) throws Exception {
        // This must be read before setCurrentItem, since afterwards the two values would always
        // match.
        final boolean alreadyShown = viewPager.getCurrentItem() == currentPosition;
        viewPager.setCurrentItem(currentPosition);
        // Selecting the item already shown fires no onPageSelected, so the first tab asks for its ad here.
        if (alreadyShown) {
            pagerAdapter.loadAdAt(currentPosition);
            // The delayed shown report runs on an IO thread and reads currentPosition at that
            // moment, not at scheduling time.
            Single.timer(1000, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe(this::loadAdForCurrentPage);
        }
    }

    /**
     * Only reports the page as shown. Ads are loaded from onPageSelected and scrollToCurrentAfterDelay.
     */
    private void loadAdForCurrentPage(Long aLong) throws Exception {
        // Guards against a call made before any adapter has been set.
        if (pagerAdapter != null) {
            pagerAdapter.reportPageShownAt(currentPosition);
        }
    }

    /**
     * 预加载数据就绪后，打开目标模块的分类详情页
     */
    public void observeModuleData() {
        // Returns when there is no presenter yet or when modules are already loaded, so the
        // preload path is skipped after the first data arrives.
        if (presenter == null || ((RecommendPresenterBase) presenter).getModuleCount() > 0) {
            return;
        }
        PreloadCache preloadCache = PreloadCache.getInstance();
        if (!preloadCache.isPreloadStarted()) {
            return;
        }
        preloadCache.getHomeData().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object moduleDataBean) {
                onModuleDataLoaded((ModuleDataBean) moduleDataBean);
            }

            void onModuleDataLoaded(ModuleDataBean moduleDataBean) {
                final PreloadCache preloadCache = PreloadCache.getInstance();
                // Removed on the first value, so the home data is handled once per observation.
                preloadCache.getHomeData().removeObserver(this);
                if (moduleDataBean == null) {
                    return;
                }
                List<ModuleDataBean> childmodules = moduleDataBean.getChildmodules();
                if (childmodules == null) {
                    return;
                }
                // Only child modules with a preloaded page model are watched; the others are
                // skipped.
                for (ModuleDataBean itemModule : childmodules) {
                    final int moduleId = itemModule.getModuleId();
                    if (!preloadCache.hasPageModel(moduleId)) {
                        continue;
                    }
                    preloadCache.getPageData(moduleId).observe(RecommendFragment.this, new Observer<Object>() {
                        @Override
                        public void onChanged(Object categoryModuleBean) {
                            onCategoryModuleLoaded((ModuleDataBean) categoryModuleBean);
                        }

                        void onCategoryModuleLoaded(ModuleDataBean moduleBean) {
                            final PreloadCache preloadCache = PreloadCache.getInstance();
                            // Each page's data is likewise handled only once.
                            preloadCache.getPageData(moduleId).removeObserver(this);
                            Context context = getContext();
                            // The fragment may have detached before the data arrived; then nothing
                            // is launched.
                            if (context == null) {
                                return;
                            }
                            moduleBean = findTargetModule(moduleBean);
                            if (moduleBean != null) {
                                // Every watched page whose data contains the target module
                                // launches its own detail screen.
                                CategoryDetailActivity.launch(context, new CategoryDetailBean(CategoryDetailBean.COMMON, moduleBean));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 递归查找 moduleId 为 115317 的模块
     */
    private ModuleDataBean findTargetModule(ModuleDataBean moduleBean) {
        if (moduleBean == null) {
            return null;
        }
        if (moduleBean.getModuleId() == 115317) {
            return moduleBean;
        }
        List<ModuleDataBean> modelList = moduleBean.getChildmodules();
        if (modelList == null) {
            return null;
        }
        for (ModuleDataBean childBean : modelList) {
            ModuleDataBean targetModule = findTargetModule(childBean);
            if (targetModule != null) {
                return targetModule;
            }
        }
        return null;
    }

    public class OnlineStreamPagerAdapter extends PagerAdapter {

        /**
         * Stays null when the module list is null, which makes getCount return 0.
         */
        private List<View> pages;

        /**
         * Maps a module id, stored as a string, to its page index; for modules [7, 9], "9" maps to
         * 1.
         */
        private final Map<String, Integer> moduleIndexMap = new HashMap<>();

        public OnlineStreamPagerAdapter(List<ModuleDataBean> modules) {
            if (modules == null) {
                Logger.log("HomeActivity", "OnlineStreamPagerAdapter数据为空");
                return;
            }
            pages = new ArrayList<>();
            final int size = modules.size();
            for (int i = 0; i < size; ++i) {
                ModuleDataBean moduleBean = modules.get(i);
                int moduleId = moduleBean.getModuleId();
                moduleIndexMap.put(String.valueOf(moduleId), i);
                // A module counts as first-screen only when its flag equals 1.
                OnlineStreamPage stream = new OnlineStreamPage(context, moduleId, moduleBean.getFirstScreen() == 1);
                pages.add(stream);
            }
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, as instantiateItem returns it.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            // The same view instance is reused every time, so a page keeps its state after
            // destroyItem removes it.
            container.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View page = pages.get(position);
            // The view is only detached from the container and stays in pages for reuse.
            container.removeView(page);
        }

        public void loadAdAt(int position) {
            // Positions at or past the end of the list are ignored, which also covers an adapter
            // built with no modules.
            if (pages != null && pages.size() > position) {
                OnlineStreamPage page = (OnlineStreamPage) pages.get(position);
                page.loadAd();
            }
        }

        public void reportPageShownAt(int position) {
            if (pages != null && pages.size() > position) {
                OnlineStreamPage page = (OnlineStreamPage) pages.get(position);
                page.uploadWpF000();
            }
        }

        public void scrollToModule(int pageIndex, int moduleId) {
            if (pages != null && pages.size() > pageIndex) {
                OnlineStreamPage page = (OnlineStreamPage) pages.get(pageIndex);
                page.jumoToModule(moduleId);
            }
        }

        public int indexOfModule(String moduleId) {
            Integer index = moduleIndexMap.get(moduleId);
            // An unknown module id gives -1, which never equals a pending position because the
            // caller checks that a jump is pending first.
            if (index == null) {
                return -1;
            }
            return index;
        }
    }
}
