/*
 * Compound menu item that inflates item_main_catalog into itself and lays it out vertically and
 * centered. The title, icon and title color come from the MenuItemView XML attributes, and setters
 * change them at runtime.
 */
package com.torvetec.module.photoedit.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.torvetec.module.photoedit.R;

public class MenuItemView extends LinearLayoutCompat {
    private TextView title;
    private ImageView icon;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the inflated views become direct children; the findViewById
        // calls below depend on it.
        LayoutInflater.from(context).inflate(R.layout.item_main_catalog, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        title = findViewById(R.id.item_main_catalog_item_title);
        icon = findViewById(R.id.item_main_catalog_item_icon);

        // attrs is null for the one-argument constructor; the lookups then return null, leaving
        // the title and icon empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);
        String titleText = typedArray.getString(R.styleable.MenuItemView_title);
        Drawable iconImage = typedArray.getDrawable(R.styleable.MenuItemView_icon);
        setTitle(titleText);
        setIcon(iconImage);

        // The result is null when the attribute is absent, so getColor falls back to the default
        // gray; a color or selector resource is applied as given.
        ColorStateList titleColor = typedArray.getColorStateList(R.styleable.MenuItemView_titleColor);
        if (titleColor == null) {
            setTitleColor(typedArray.getColor(R.styleable.MenuItemView_titleColor, Color.parseColor("#616468")));
        } else {
            setTitleColor(titleColor);
        }

        // Overrides the CENTER_HORIZONTAL set earlier.
        setGravity(Gravity.CENTER);

        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setTitleColor(ColorStateList titleColor) {
        this.title.setTextColor(titleColor);
    }

    public void setTitleColor(int color) {
        this.title.setTextColor(color);
    }

    public void setIcon(Drawable iconSrc) {
        icon.setImageDrawable(iconSrc);
    }

    public void setIconRes(int iconId) {
        icon.setImageResource(iconId);
    }
}
