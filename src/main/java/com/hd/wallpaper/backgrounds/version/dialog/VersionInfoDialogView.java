/*
 * Body of the version dialog. After inflation it binds the title, content, buttons, banner pager
 * and indicator, and setData fills them from a VersionInfo. With more than one banner the adapter
 * reports Integer.MAX_VALUE pages and maps each position back by modulo mSize, giving an endless
 * auto-scrolling loop whose indicator follows the same modulo. mSize is shared by the page
 * listener, the adapter and setData, so setData sets it before attaching the adapter.
 */
package com.hd.wallpaper.backgrounds.version.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.version.VersionInfo;
import com.hd.wallpaper.backgrounds.version.view.AutoScrollViewPager;
import com.torvetec.module.framework.image.ImageLoader;

import java.util.List;

public class VersionInfoDialogView extends LinearLayout {

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mCancel;
    private TextView mOk;
    private VersionDialogIndicator mIndicator;
    private AutoScrollViewPager mPager;
    private RelativeLayout mPageContainer;
    /**
     * Banner count; starts at 1 so the page listener's modulo never divides by zero before setData
     * runs.
     */
    private int mSize = 1;

    /**
     * Set only by the two-argument constructor; the adapter creates its ImageViews with it.
     */
    private Context mContext;

    public VersionInfoDialogView(Context context) {
        super(context);
    }

    public VersionInfoDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Latest version code from the last setData call, 0 before any.
     */
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs after XML inflation, so the children can be found; the listener
        // setters and setData rely on these fields.
        mPager = (AutoScrollViewPager) findViewById(R.id.version_dialog_pager);
        mTitleView = (TextView) findViewById(R.id.version_dialog_title);
        mContentView = (TextView) findViewById(R.id.version_dialog_content);
        mCancel = (TextView) findViewById(R.id.version_dialog_cancel);
        mOk = (TextView) findViewById(R.id.version_dialog_ok);
        mIndicator = (VersionDialogIndicator) findViewById(R.id.version_dialog_pager_indicator);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Maps the virtual position to a banner; with 3 banners, page 7 lights dot 1.
                int page = i % mSize;
                mIndicator.selection(page);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        mPageContainer = (RelativeLayout) findViewById(R.id.version_dialog_pager_layout);
    }

    public void setOnCancelListener(OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }

    public void setOnOkListener(OnClickListener listener) {
        mOk.setOnClickListener(listener);
    }

    public void setData(VersionInfo info) {

        if (info != null) {
            // Recorded even when the dialog config is missing, in which case no text is set.
            versionCode = info.getLatestVersionCode();

            VersionInfo.VersionDialogConfig config = info.getDialogConfig();
            if (config != null) {
                mTitleView.setText(config.title);
                // The content line shows the version name, not the change log.
                mContentView.setText(info.getVersionName());

                BannerPagerAdapter adapter = new BannerPagerAdapter(info.getDialogConfig().banners);
                // Set before setAdapter, because getCount and instantiateItem read mSize.
                mSize = info.getDialogConfig().banners.size();
                mIndicator.setCount(mSize);
                mPager.setAdapter(adapter);
                // Several banners: light the dot for the current item and auto-scroll every 2000
                // ms. One banner keeps the pager with no dots, and none hides both the indicator
                // and the pager container.
                if (mSize > 1) {
                    mIndicator.selection(mPager.getCurrentItem() % mSize);
                    mPager.startAutoScroll();
                    mPager.setAutoScrollDurationFactor(2.0);
                    mPager.setInterval(2000);
                } else if (mSize == 0) {
                    mIndicator.setVisibility(GONE);
                    mPageContainer.setVisibility(GONE);
                }
            }
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {

        private List<String> banners;

        BannerPagerAdapter(List<String> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            // More than one banner gives a practically endless count; otherwise mSize pages, which
            // is 1 or 0.
            return banners != null && banners.size() > 1 ? Integer.MAX_VALUE : mSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageView = new ImageView(mContext);
            ((ImageView) imageView).setImageResource(R.mipmap.version_dialog_default_banner);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(params);
            container.addView(imageView);
            // For example, with 3 banners position 1,000 gives index 1.
            int index = position % mSize;

            ImageLoader.with(container
                    .getContext())
                    .load(banners.get(index))
                    .into((ImageView) imageView);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }
    }
}
