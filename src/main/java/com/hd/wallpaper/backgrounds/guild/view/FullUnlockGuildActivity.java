/*
 * Shows a full-screen list of unlock cards, one per feature, and lets the user unlock each by
 * tapping its button. initBundle builds the card order from intent extras, and initView inflates
 * one card per entry with its button tagged by card type. A tap goes through the presenter, which
 * calls back showGuildType to record that type as unlocked and restyle a card. Closing or pressing
 * back finishes at once when every card is unlocked; otherwise a custom Snackbar asks for
 * confirmation, and finishing applies the enter and exit animations given in the intent.
 */
package com.hd.wallpaper.backgrounds.guild.view;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.hd.wallpaper.backgrounds.R;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.AnimatorUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;

import java.util.ArrayList;

public class FullUnlockGuildActivity extends CommonActivity implements GuildView {

    private LinearLayout itemContainer;

    private ValueAnimator animator;

    private Snackbar exitSnackbar;

    /**
     * Animation resource ids passed to overridePendingTransition on finish; the default 0 means no
     * custom animation.
     */
    private int enterAnim = 0, exitAnim = 0;
    private ArrayList<Integer> itemTypes;
    /**
     * Types the presenter reported as unlocked, in report order; its size against itemTypes
     * decides how the screen closes.
     */
    private ArrayList<Integer> unlockedTypes;

    private View rootView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_full_unlock;
    }

    @Override
    public BasePresenter2 createPresenter() {
        return buildPresenter();
    }


    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NONE;
    }

    @Override
    public void initBundle(Bundle savedInstanceState) {
        Intent intent = getIntent();
        enterAnim = intent.getIntExtra("anim_enter", 0);
        exitAnim = intent.getIntExtra("anim_exit", 0);

        itemTypes = new ArrayList<>();
        unlockedTypes = new ArrayList<>();
        ArrayList<Integer> allTypes = new ArrayList<>();
        allTypes.add(3);
        allTypes.add(2);
        allTypes.add(1);
        allTypes.add(5);
        int firstTab = intent.getIntExtra("full_unlock_first_item",-1);
        // A known first-item extra moves to the front: 1 gives the order 1, 3, 2, 5, while a
        // missing or unknown extra keeps 3, 2, 1, 5.
        if (allTypes.contains(firstTab)) {
            allTypes.remove(Integer.valueOf(firstTab));
            allTypes.add(0,firstTab);
        }
        // Each source type becomes the card type used by createItemView and the presenter: 1 to 2,
        // 2 to 1, 3 to 3, 5 to 4, so the default order yields cards 3, 1, 2, 4.
        for (int type : allTypes) {
            switch (type) {
                case 1:
                    itemTypes.add(2);
                    break;
                case 2:
                    itemTypes.add(1);
                    break;
                case 3:
                    itemTypes.add(3);
                    break;
                case 5:
                    itemTypes.add(4);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        rootView = findViewById(R.id.root_view);
        itemContainer = findViewById(R.id.container);

        View firstItemView = null;
        // Cards are added in itemTypes order; the first is remembered so onRetryClick can run on
        // its button.
        for (int type : itemTypes) {
            View itemView = createItemView(type);
            if (firstItemView == null) {
                firstItemView = itemView;
            }
            itemContainer.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (firstItemView != null) {
            View lL = firstItemView.findViewById(R.id.ll_config);
            if (lL != null)
                onRetryClick(lL);
        }
    }

    public void loadData() {

    }

    private void onCloseClick(View view) {

        onExitRequested();

        AnalyticsReporter.report("videoadgift_close_a000");
    }


    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {

    }

    /**
     * onItemClick casts the presenter to GuildTypeListener, so whatever is built here must
     * implement it.
     */
    public GuildTypeListener buildPresenter() {
        return new FullUnlockGuildPresenter(this);
    }


    @Override
    public void showGuildType(int guildType) {
        // Types without a card are ignored. Otherwise the type is recorded, and the card's button
        // loses its click listener and gets the unlocked background, white text with no start
        // margin and a hidden icon.
        if (itemTypes.contains(guildType)) {
            unlockedTypes.add(guildType);
            int position = itemTypes.indexOf(guildType);
            View itemView = itemContainer.getChildAt(position + 1);// 跳过容器中的第一个子视图
            if (itemView == null) {
                return;
            }
            View view = itemView.findViewById(R.id.ll_config);
            if (view != null) {
                view.setBackgroundResource(R.drawable.bg_btn_full_unlocked);
                view.setOnClickListener(null);
            }

            TextView tv_config = itemView.findViewById(R.id.tv_config);
            if (tv_config != null) {
                tv_config.setText(R.string.have_been_unlock);
                tv_config.setTextColor(Color.WHITE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv_config.getLayoutParams();
                params.setMarginStart(0);
                tv_config.setLayoutParams(params);
            }

            View ic_config = itemView.findViewById(R.id.ic_config);
            if (ic_config != null) {
                ic_config.setVisibility(View.GONE);
            }

            // Unlocking the type at position 0 cancels the animator that initView started for the
            // first card.
            if (position == 0) {
                finishActivity();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the scale animator so it does not outlive the activity.
        finishActivity();
    }

    /**
     * Inflated without a parent because initView supplies the layout params when adding it; types
     * outside 1 to 4 keep the layout's default images and text.
     */
    private View createItemView(int guildType) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_full_unlock_guild, null);
        ImageView ivBg = itemView.findViewById(R.id.iv_bg);
        ImageView ivLogo = itemView.findViewById(R.id.iv_fg);
        View llConfig = itemView.findViewById(R.id.ll_config);
        TextView tvConfig = itemView.findViewById(R.id.tv_config);
        View icConfig = itemView.findViewById(R.id.ic_config);
        TextView tvFunction = itemView.findViewById(R.id.tv_function);
        View icFunction = itemView.findViewById(R.id.ic_function);

        llConfig.setOnClickListener(itemClickListener);
        // The tag carries the card type that onItemClick reads back.
        llConfig.setTag(guildType);

        switch (guildType) {
            case 1:
                ivBg.setImageResource(R.mipmap.bg_full_unlock_old);
                ivLogo.setImageResource(R.mipmap.ic_full_unlock_old);
                tvConfig.setTextColor(Color.parseColor("#FF8D6E63"));
                icConfig.setBackgroundResource(R.mipmap.ic_full_unlock_old_btn);
                tvFunction.setText(R.string.function_old);
                icFunction.setBackgroundResource(R.mipmap.ic_old_small);
                break;
            case 2:
                ivBg.setImageResource(R.mipmap.bg_full_unlock_filter);
                ivLogo.setImageResource(R.mipmap.ic_full_unlock_filter);
                tvConfig.setTextColor(Color.parseColor("#FF7E57C2"));
                icConfig.setBackgroundResource(R.mipmap.ic_full_unlock_filter_btn);
                tvFunction.setText(R.string.function_filter);
                icFunction.setBackgroundResource(R.mipmap.ic_filter_small);
                break;
            case 3:
                ivBg.setImageResource(R.mipmap.bg_full_unlock_figure);
                ivLogo.setImageResource(R.mipmap.ic_full_unlock_figure);
                tvConfig.setTextColor(Color.parseColor("#FF26A69A"));
                icConfig.setBackgroundResource(R.mipmap.ic_full_unlock_figure_btn);
                tvFunction.setText(R.string.figure_module);
                icFunction.setBackgroundResource(R.mipmap.ic_figure_small);
                break;
            case 4:
                ivBg.setImageResource(R.mipmap.bg_full_unlock_wallpaper);
                ivLogo.setImageResource(R.mipmap.ic_full_unlock_wallpaper);
                tvConfig.setTextColor(Color.parseColor("#FF42A5F5"));
                icConfig.setBackgroundResource(R.mipmap.ic_full_unlock_wallpaper_btn);
                tvFunction.setText(R.string.function_wallpaper);
                icFunction.setBackgroundResource(R.mipmap.ic_wallpaper_small);
                break;
        }
        return itemView;
    }

    private final View.OnClickListener itemClickListener = this::onItemClick;

    private void onItemClick(View view) {
        Object structID = view.getTag();
        // A tap does nothing when the tag is not an Integer or no presenter exists yet.
        if (structID instanceof Integer && presenter != null) {
            int guildType = (int) structID;
            ((GuildTypeListener) presenter).onGuildTypeChanged(guildType);
        }
    }

    /**
     * Cancels any current animator before creating the next, so the field holds at most one.
     */
    private void onRetryClick(View view) {
        finishActivity();

        animator = AnimatorUtils.createScaleAnimator(1.2f, new View[]{
        });
    }


    private void finishActivity() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private boolean isAllUnlocked() {
        // Compares counts only, so four reported unlocks against four cards close the screen
        // without the prompt.
        return itemTypes.size() == unlockedTypes.size();
    }


    private void showExitDialog() {
        // Built once: the Snackbar's own content is replaced by a layout with confirm and cancel
        // buttons, and later calls reuse it.
        if (exitSnackbar == null) {
            exitSnackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
            View snackContent = LayoutInflater.from(this).inflate(R.layout.snackbar_full_unlock, null);
            snackContent.findViewById(R.id.tv_config).setOnClickListener(this::onSnackbarConfirm);
            snackContent.findViewById(R.id.tv_cancel).setOnClickListener(this::onSnackbarCancel);

            FrameLayout snackbarLayout = (FrameLayout) exitSnackbar.getView();

            snackbarLayout.setPadding(0, 0, 0, 0);
            snackbarLayout.removeAllViews();
            snackbarLayout.addView(snackContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Does nothing while it is showing or queued, so repeated taps neither stack it nor repeat
        // the analytics event.
        if (!exitSnackbar.isShownOrQueued()) {
            exitSnackbar.show();
            AnalyticsReporter.report("videoadgift_closepopup_f000");
        }
    }

    private void onSnackbarConfirm(View view) {
        finishWithTransition();
        AnalyticsReporter.report("videoadgift_closepopup_sure");
    }

    private void onSnackbarCancel(View view) {
        exitSnackbar.dismiss();
        AnalyticsReporter.report("videoadgift_closepopup_cancel");
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back follows the same confirm-or-finish rule as the close
        // button.
        onExitRequested();
    }

    private void onExitRequested() {
        if (isAllUnlocked()) {
            finishWithTransition();
        } else {
            showExitDialog();
        }
    }

    private void finishWithTransition() {
        finish();
        // Called after finish so the intent's animations replace the default transition.
        overridePendingTransition(enterAnim, exitAnim);
    }
}
