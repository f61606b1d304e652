/*
 * Builds a vertical layout in code: a title TextView above a ViewPager. setBanners replaces the
 * page data, and start begins a self-reposting Runnable that moves ahead one page every INTERVAL.
 * Detaching from the window stops that Runnable. Each page is an ImageView made per position that
 * loads the banner image or the content preview and reports taps by position to the listener.
 */
package com.hd.wallpaper.backgrounds.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hd.wallpaper.backgrounds.R;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.framework.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled banner that pages through its contents on its own every few seconds.
 */
public class AutoRollBannerView extends LinearLayout {
    /**
     * Milliseconds between page advances, so four seconds.
     */
    private static final long INTERVAL = 4000;

    private final TextView titleView;
    private final ViewPager pager;
    private final List<ContentBean> banners = new ArrayList<>();
    private OnBannerClickListener listener;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            // With zero or one banner there is nothing to move to, but the loop still reposts
            // itself. With three banners at item 2, (2 + 1) % 3 wraps back to 0.
            if (banners.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoRollBannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        addView(titleView);
        pager = new ViewPager(context);
        // ViewPager needs a view id to save and restore its state; generateViewId supplies one
        // that does not clash with resource-generated ids.
        pager.setId(View.generateViewId());
        // Height is half the screen width: on a 1080px-wide screen the pager is 540px tall.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels / 2));
        pager.setAdapter(new BannerAdapter());
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setBanners(List<ContentBean> data) {
        // The items are copied into banners, so later changes to the caller's list do not reach
        // the adapter.
        banners.clear();
        banners.addAll(data);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void start() {
        // Removing first keeps repeated start calls from stacking several loops that would move
        // pages faster.
        removeCallbacks(roll);
        postDelayed(roll, INTERVAL);
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, rolling stays stopped until start is called again.
        removeCallbacks(roll);
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ContentBean bean = banners.get(position);
            // The banner URL wins when it is non-empty; otherwise the content preview is used, and
            // null is passed when neither exists.
            String url = !TextUtils.isEmpty(bean.getBanner()) ? bean.getBanner()
                    : bean.getContentInfo() != null ? bean.getContentInfo().getPreview() : null;
            ImageLoader.with(container.getContext()).load(url).placeholder(R.mipmap.wallpaper_placehold).into(image);
            image.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClick(position);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so new banners replace
            // the cached views.
            return POSITION_NONE;
        }
    }
}
