/*
 * Shows a single text title row. setTitle hides the text view for a null or empty title and
 * otherwise shows it with the text. The nested factory inflates item_title without a parent and
 * wraps it in a holder.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.widget.recyclerview.base.BaseViewHolder;

public class TitleViewHolder extends BaseViewHolder<String> {

    private TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.tv_title);
    }

    /**
     * Empty and null titles both hide the view, so a recycled title row never shows stale text.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public static class TitleViewHolderFactory extends ItemViewHolderFactory<TitleViewHolder> {

        @Override
        public TitleViewHolder createViewHolder(Context context, ViewGroup parent) {
            return newViewHolder(context, parent);
        }

        /**
         * Inflating with a null parent means the root's layout_ attributes in the XML are not
         * applied, and the holder does not receive the factory's listener.
         */
        public TitleViewHolder newViewHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_title, null);
            return new TitleViewHolder(view);
        }
    }

}
