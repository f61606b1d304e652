/*
 * Moves a title inside a CoordinatorLayout child toward a title in an AppBarLayout as the app bar
 * scrolls, and fades a group of views. layoutDependsOn links the child to any AppBarLayout, and
 * each app bar change then reaches applyScrollProgress through onDependentViewChanged. The first
 * call caches views and sizes in fields. Each call then turns the app bar's top offset into a
 * progress value, which sets the child's top margin, the title's x translation, the group alpha
 * and whether the toolbar controls are visible.
 */
package com.hd.wallpaper.backgrounds.category.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.hd.wallpaper.backgrounds.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页面的分类名称特效
 */
public class CategoryTitleBehavior extends CoordinatorLayout.Behavior{
    /* 约束分组引用的控件 */
    private List<View> referencedViews;

    /**
     * App bar height, read once on the first call and reused by both the scroll distance and the
     * visibility check.
     */
    private float toolbarHeight;
    /* 初始化状态下标题到父布局的偏移距离 */
    private float titleScrollDistance;
    /* toolbar上的控件 */
    private ImageView toolbarBackButton;
    private TextView toolbarTitleText;
    /* 添加约束控件 */
    private Group detailGroup;
    /* toolbar标题的x坐标值 */
    private float toolbarTitleStartX;
    /* toolbar标题的y坐标值 */
    private float toolbarTitleStartY;
    /* 标题文字 */
    private TextView titleText;
    public CategoryTitleBehavior() { }

    /**
     * CoordinatorLayout uses this two-argument constructor when the behavior is named in a layout
     * attribute.
     */
    public CategoryTitleBehavior(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child,
                                   @NonNull View dependency) {
        // Both callbacks cast child to ViewGroup, so the behavior must be attached to a ViewGroup.
        return dependsOnAppBar(parent,(ViewGroup) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                          @NonNull View child, @NonNull View dependency) {
        return applyScrollProgress(parent,(ViewGroup) child, dependency);
    }

    // 是否依赖AppBarLayout
    public boolean dependsOnAppBar(CoordinatorLayout parent,ViewGroup child, View dependency){
        return dependency instanceof AppBarLayout;
    }
    // 应用滚动进度
    public boolean applyScrollProgress(CoordinatorLayout parent,
                                       ViewGroup child, View dependency){
        // titleText serves as the initialized flag; sizes and positions are taken from the layout
        // as it stands at the first call and are never refreshed.
        if (titleText == null) {
            toolbarHeight = dependency.getHeight();
            toolbarBackButton = dependency.findViewById(R.id.category_detail_toolbar_back);
            toolbarTitleText = dependency.findViewById(R.id.category_detail_toolbar_title);
            toolbarTitleStartX= toolbarTitleText.getLeft();
            toolbarTitleStartY= toolbarTitleText.getTop();
            titleText = child.findViewById(R.id.category_detail_title);
            // Scroll needed for the title's top to reach the toolbar title's top: height 600,
            // child 200, title bottom 150, title height 50 and toolbar title top 60 give 600 - 50
            // - 50 - 60 = 440.
            titleScrollDistance = toolbarHeight - (child.getHeight() - titleText.getBottom()) - titleText.getHeight() - toolbarTitleStartY;
            detailGroup = child.findViewById(R.id.category_detail_group);
            referencedViews = new ArrayList<>();
            for (int id : detailGroup.getReferencedIds()) {
                referencedViews.add(child.findViewById(id));
            }
        }

        // 计算滚动进度
        float progress = -dependency.getTop() * 1f / this.titleScrollDistance;
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Aligns the child's bottom with the app bar's bottom: an app bar bottom of 600 and a
        // child height of 200 give a margin of 400.
        int denpencyTop = dependency.getBottom() - child.getHeight();
        // A top of -220 over a distance of 440 gives progress 0.5: the title covers half its x
        // offset and the group alpha is 1 - 2 * 0.5 = 0. Past 1, the title is pinned to the
        // toolbar title's position.
        if (progress > 1.0f) {
            // 滚动距离大于最大滚动距离,应用标题文字坐标
            params.topMargin = (int) (-titleText.getTop() + toolbarTitleStartY);
            titleText.setTranslationX(toolbarTitleStartX - titleText.getLeft());
            // 滚动距离大于最大滚动距离,隐藏约束控件
            for (View view : referencedViews) {
                view.setAlpha(0F);
            }
        } else {
            // 滚动距离小于最大滚动距离，应用标题文字坐标
            params.topMargin = denpencyTop;
            titleText.setTranslationX((toolbarTitleStartX - titleText.getLeft()) * progress);
            // 滚动距离小于最大滚动距离，按进度设置约束控件透明度
            for (View view : referencedViews) {
                view.setAlpha(1 - 2 * progress);
            }
        }
        child.setLayoutParams(params);
        // Needs an exact match. For example, minimum height 168 less top -432 gives 600, which
        // equals a cached height of 600. Any other result hides the toolbar controls.
        if ((((AppBarLayout) dependency).getChildAt(0).getMinimumHeight() - dependency.getTop()) == toolbarHeight) {
            // 应用toolbar控件可见
            toolbarTitleText.setVisibility(View.VISIBLE);
            toolbarBackButton.setVisibility(View.VISIBLE);
        } else {
            // 应用toolbar控件不可见
            toolbarTitleText.setVisibility(View.INVISIBLE);
            toolbarBackButton.setVisibility(View.INVISIBLE);
        }
        return true;
    }
}
