/*
 * Shows the tag resources of one category, tag or designer bean as a three-column grid with
 * pull-to-refresh and scroll-triggered paging. The bean from the intent feeds the header text and
 * the presenter's id; each showContent call replaces the adapter's list, and showPage sets noMore,
 * which gates further loadData calls. Tapping a cell opens the wallpaper detail screen with a copy
 * of the list and the tapped position.
 */
package com.hd.wallpaper.backgrounds.category.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.category.bean.CategoryDetailBean;
import com.hd.wallpaper.backgrounds.category.presenter.CategoryDetailPresenter;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean.TagResourceResult;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.TagBean;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.framework.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类/标签/设计师详情：标签资源分页列表，点击进入壁纸详情
 */
public class CategoryDetailActivity extends CommonActivity<CategoryDetailPresenter> implements CategoryDetailView {
    /**
     * Intent extra keys; start writes them and initBundle reads the bean back.
     */
    private static final String EXTRA_BEAN = "category_detail_bean";
    private static final String EXTRA_ENTRANCE = "category_detail_entrance";

    private CategoryDetailBean bean;
    private SwipeRefreshLayout refreshLayout;
    private final List<ContentInfoBean> items = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new ItemAdapter();
    /**
     * Set once the last page is reached; blocks scroll-triggered loads until a showPage result
     * below the page count clears it.
     */
    private boolean noMore;

    public static void start(Context context, CategoryDetailBean bean, int entrance) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra(EXTRA_BEAN, bean);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        // A non-Activity context has no task to join, so the new task flag is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, CategoryDetailBean bean) {
        start(context, bean, 0);
    }

    public static void launch(Context context, CategoryDetailBean bean) {
        start(context, bean, 0);
    }

    @Override
    public void initBundle(Bundle savedInstanceState) {
        // Null when started without the extra; createPresenter and initView then pass or show
        // null.
        bean = getIntent().getParcelableExtra(EXTRA_BEAN);
    }

    @Override
    public NavigationBarStyle getNavigationBarStyle() {
        return NavigationBarStyle.NONE;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper helper) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_category_detail;
    }

    @Override
    public CategoryDetailPresenter createPresenter() {
        return new CategoryDetailPresenter(this, bean != null ? bean.getId() : null);
    }

    @Override
    public void initView() {
        findViewById(R.id.category_detail_toolbar_back).setOnClickListener(v -> finish());
        String title = bean != null ? bean.getTitle() : null;
        ((TextView) findViewById(R.id.category_detail_toolbar_title)).setText(title);
        ((TextView) findViewById(R.id.category_detail_title)).setText(title);
        ((TextView) findViewById(R.id.category_detail_desc)).setText(bean != null ? bean.getSubTitle() : null);
        refreshLayout = findViewById(R.id.category_detail_refresh);
        refreshLayout.setOnRefreshListener(() -> presenter.refresh());
        RecyclerView list = findViewById(R.id.category_detail_list);
        // Three columns, matching the cells sized to a third of the screen width in
        // onCreateViewHolder.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page when scrolling down brings the last visible item within
                // three of the end; with 30 items that is position 27 or later.
                if (!noMore && dy > 0 && layoutManager.findLastVisibleItemPosition() >= items.size() - 3) {
                    presenter.loadData();
                }
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void showContent(List<ContentInfoBean> data, List<TagBean> tagBanners) {
        // An empty list switches to the empty view but still clears the adapter below.
        if (data.isEmpty()) {
            showEmptyView();
        } else {
            showContent();
        }
        // Stops the spinner whichever of refresh or paging produced this list.
        refreshLayout.setRefreshing(false);
        // The list is replaced, not appended, so each call must carry every item loaded so far.
        items.clear();
        items.addAll(data);
        adapter.notifyDataSetChanged();
        // The first tag banner's description fills the header only when the bean has no subtitle
        // of its own.
        if (tagBanners != null && !tagBanners.isEmpty() && TextUtils.isEmpty(bean.getSubTitle())) {
            ((TextView) findViewById(R.id.category_detail_desc)).setText(tagBanners.get(0).getDescription());
        }
    }

    @Override
    public void showPage(TagResourceResult result) {
        // For example, pageid 3 of 3 pages sets noMore; pageid 2 of 3 clears it so scrolling loads
        // again.
        noMore = result.getPageid() >= result.getPages();
    }

    @Override
    public void showNoMore() {
        noMore = true;
    }

    @Override
    public void onRetry() {
        presenter.loadData();
    }

    /**
     * Reads the activity's items list directly, so notifyDataSetChanged after each replace keeps
     * the counts in step.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cells are a third of screen width and 16:9 tall; at 1080 px wide that is 360 by 640.
            int width = parent.getResources().getDisplayMetrics().widthPixels / 3;
            image.setLayoutParams(new RecyclerView.LayoutParams(width, width * 16 / 9));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ContentInfoBean info = items.get(position);
            ImageLoader.with(holder.itemView.getContext())
                    .load(WallpaperFiles.getPreviewUrl(info.getPreview(), holder.itemView.getLayoutParams().width))
                    .placeholder(R.mipmap.wallpaper_placehold)
                    .into((ImageView) holder.itemView);
            // The detail screen gets a copy of the list, so later refreshes here do not change the
            // list it pages through; the bean's module id fills both of the last two arguments.
            holder.itemView.setOnClickListener(v -> WallPaperDetialActivity.start(v.getContext(),
                    new ArrayList<>(items), bean.getId(), position, bean.getModuleId(), bean.getModuleId()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
