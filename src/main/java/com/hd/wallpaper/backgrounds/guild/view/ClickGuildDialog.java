/*
 * Shows a full-screen transparent dialog that spotlights the on-screen view tagged for this guide
 * type and prints a matching tip. The arguments give the type, a margin Rect and an animation
 * Point. After the overlay's first layout on resume, a delayed lookup finds the host activity,
 * walks its window's view tree for views carrying the id_click_guild tag, and highlights the one
 * whose tag equals the type. Finding no tagged views or no matching target dismisses the dialog,
 * and tapping the mask stores the click result and dismisses it.
 */
package com.hd.wallpaper.backgrounds.guild.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.guild.widget.ClickGuildView;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.util.AnimatorUtils;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.framework.util.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClickGuildDialog extends CommonDialog {

    private ClickGuildView guildView;

    private WeakReference<Activity> activityRef;

    private Rect marginRect;
    private Point animatePoint;
    private ValueAnimator clickPulse;

    // 是否点击了遮罩
    public boolean maskClicked = false;
    /**
     * Stays -1 until onCreate reads GuildType from the arguments; highlightTarget handles only 1
     * to 8.
     */
    public int guildType = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the fields keep their defaults: type -1 and a null rect and point.
            guildType = bundle.getInt("GuildType");
            marginRect = bundle.getParcelable("MarginRect");
            animatePoint = bundle.getParcelable("AnimatePoint");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            // Held weakly; the lookup falls back to getActivity when it is empty.
            activityRef = new WeakReference<>((FragmentActivity) context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        guildView = new ClickGuildView(inflater.getContext());
        guildView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        guildView.setOnClickMaskListener(this::onMaskClicked);

        return guildView;
    }

    private void onMaskClicked(boolean b) {
        // The view's flag is stored in the public maskClicked before dismissing, so callers can
        // read it afterwards.
        maskClicked = b;
        dismissDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only when shown as a dialog: no dim, a transparent background and a full-size window
        // with no decor padding, so the overlay alone covers the screen.
        if (getShowsDialog()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0;
                window.setAttributes(params);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            // Touches outside the content do not cancel it.
            getDialog().setCanceledOnTouchOutside(false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set only once the target was found.
        if (clickPulse != null) {
            clickPulse.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 等待引导层布局完成之后, 开始找对应的视图和对应的点击提示
        guildView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing itself on the first layout keeps this to one lookup per resume; each
                // resume adds a new listener.
                guildView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 延迟查找目标控件
                scheduleTargetLookup();
            }
        });


    }

    /**
     * Waits 300 ms, then looks for the host activity. With none found it retries every 200 ms at
     * most three more times, so the last try runs about 900 ms after scheduling, and then it only
     * logs.
     */
    private void scheduleTargetLookup() {

        Runnable lookup = new Runnable() {

            // The counter lives in this Runnable, so reposting the same object uses up its
            // retries.
            private int retries = 3;

            @Override
            public void run() {

                // 先获取引导层所在的页面
                Activity refActivity = null;
                if (activityRef != null) {
                    refActivity = activityRef.get();
                }

                if (refActivity == null) {
                    refActivity = getActivity();
                }

                // 尝试重试几次
                if (refActivity == null) {
                    if (retries > 0) {
                        retries--;

                        // 继续重试
                        guildView.postDelayed(this, 200);
                    } else {
                        Logger.warn("Guild", " 点击引导 : 无法获取引导对应的窗口");
                    }
                    return;
                }

                // 在当前视图中找并记录含有id_click_guild的控件
                ArrayList<View> views = new ArrayList<>();
                Window window = refActivity.getWindow();
                if (window != null) {
                    ViewGroup root = (ViewGroup) window.getDecorView();
                    // Only the decor view of the activity's own window is searched.
                    collectTaggedViews(root, views);
                }

                // 找到后高亮目标控件
                if (!views.isEmpty()) {
                    highlightTarget(views);
                } else {
                    Logger.warn("Guild", " 点击引导 : 无法查找到对应控件在屏幕上的位置");

                    dismissDialog();
                }
            }

        };

        guildView.postDelayed(lookup, 300);
    }

    private void highlightTarget(ArrayList<View> views) {

        // Maps the guide type to its tip string; any other type returns before anything is drawn,
        // leaving the dialog as it is.
        int guildTips = 0;
        switch (guildType) {
            case 1:
                guildTips = R.string.tips_function_old;
                break;
            case 2:
                guildTips = R.string.tips_function_filter;
                break;
            case 3:
                guildTips = R.string.tips_function_figure;
                break;
            case 4:
                guildTips = R.string.tips_function_wallpaper;
                break;
            case 7:
                guildTips = R.string.tips_function_hair_change;
                break;
            case 8:
                guildTips = R.string.tips_function_gender_change;
                break;
            case 6:
                guildTips = R.string.tips_function_small_video;
                break;
            case 5:
                guildTips = R.string.tips_function_child;
                break;
            default:
                return;
        }

        // 搜索目标
        View targetTagView = null;
        // Takes the first tagged view whose tag equals the type; the tag is unboxed for the
        // comparison.
        for (View view : views) {
            Integer tag = (Integer) view.getTag(R.id.id_click_guild);
            if (tag == guildType) {
                targetTagView = view;
                break;
            }
        }

        if (targetTagView != null) {
            Logger.info("Guild", " 点击引导 : 成功找到目标控件");
        } else {
            Logger.warn("Guild", " 点击引导 : 无法在控件列表中找到目标控件");
            dismissDialog();
            return;
        }

        // 设置提示文字
        guildView.setMaskTips(guildView.getResources().getString(guildTips));

        Point maskPoint = new Point();

        // 获取点击控件和引导层的相对位移
        int[] location = new int[2];
        // The overlay's screen position is subtracted from the target's to get the target's offset
        // inside the overlay; a target at (100, 600) with the overlay at (0, 72) gives (100, 528).
        targetTagView.getLocationOnScreen(location);
        maskPoint.x = location[0];
        maskPoint.y = location[1];
        guildView.getLocationOnScreen(location);
        maskPoint.x -= location[0];
        maskPoint.y -= location[1];

        // Corner radius of the transparent cut-out, 10 dp converted to pixels.
        int maskRadius = DensityUtils.dpToPx(10.0F);

        int itemViewW = targetTagView.getWidth();
        int itemViewH = targetTagView.getHeight();

        // 设置透明区和箭头区
        guildView.setMaskView(maskPoint.x, maskPoint.y, itemViewW, itemViewH, marginRect, animatePoint, maskRadius);

        ImageView imageView = new ImageView(guildView.getContext());
        // Kept in a field so onDestroyView can cancel it; the layout params set on the ImageView
        // size it inside the overlay.
        clickPulse = AnimatorUtils.setupClickAnim(imageView);

        ViewGroup.LayoutParams p = imageView.getLayoutParams();

        guildView.setClickAnimImage(imageView, new FrameLayout.LayoutParams(p.width, p.height));
    }

    /**
     * Depth-first walk that adds each child carrying the id_click_guild tag without looking inside
     * it, and recurses into untagged groups.
     */
    private void collectTaggedViews(ViewGroup container, ArrayList<View> views) {
        for (int i = 0, count = container.getChildCount(); i < count; i++) {
            View child = container.getChildAt(i);
            if (child.getTag(R.id.id_click_guild) != null) {
                views.add(child);
            } else if (child instanceof ViewGroup) {
                collectTaggedViews((ViewGroup) child, views);
            }
        }
    }
}
