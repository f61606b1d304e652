/*
 * Inflates the common_navigation_bar layout, keeps its five views in final fields and installs it
 * as the action bar's custom view, unless there is no action bar or the style is NONE or null. All
 * getters and setters then act on those same views.
 */
package com.torvetec.module.common.base.navigationbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.torvetec.module.common.R;
import com.torvetec.module.common.base.activity.INavigationBar;

/**
 * Puts the common title bar (left button and title, center title, right title) into the activity's
 * action bar as its custom view. NONE hides the action bar.
 */
public class NavigationBarHelper {
    private final ImageView leftButton;
    private final TextView leftWord;
    private final TextView leftTitle;
    private final TextView centerTitle;
    private final TextView rightTitle;

    public NavigationBarHelper(Activity activity, ActionBar actionBar, INavigationBar.NavigationBarStyle style) {
        // With an action bar, its themed context makes the views follow the bar's theme. The null
        // root means no parent layout params are applied; setCustomView supplies them.
        View bar = LayoutInflater.from(actionBar != null ? actionBar.getThemedContext() : activity)
                .inflate(R.layout.common_navigation_bar, null);
        leftButton = bar.findViewById(R.id.navigation_bar_left_button);
        leftWord = bar.findViewById(R.id.navigation_bar_left_word);
        leftTitle = bar.findViewById(R.id.navigation_bar_left_title);
        centerTitle = bar.findViewById(R.id.navigation_bar_center_title);
        rightTitle = bar.findViewById(R.id.navigation_bar_right_title);
        // The views are looked up before this return, so the setters still work without an action
        // bar; they only change views that are never shown.
        if (actionBar == null) {
            return;
        }
        // A null style is treated like NONE.
        if (style == null || style == INavigationBar.NavigationBarStyle.NONE) {
            actionBar.hide();
            return;
        }
        // Turning off the default title and the up arrow leaves only the custom view in the bar.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // MATCH_PARENT in both directions makes the custom bar fill the whole action bar.
        actionBar.setCustomView(bar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // show undoes any earlier hide of the same action bar.
        actionBar.show();
    }

    public ImageView getLeftButton() {
        return leftButton;
    }

    public void setLeftIcon(int resId) {
        leftButton.setImageResource(resId);
    }

    /** A short word over the left button, for an icon that has no word of its own. */
    public void setLeftWord(String word) {
        leftWord.setText(word);
    }

    public TextView getLeftTitle() {
        return leftTitle;
    }

    public void setLeftTitle(String title) {
        leftTitle.setText(title);
    }

    public TextView getCenterTitle() {
        return centerTitle;
    }

    public void setCenterTitle(String title) {
        centerTitle.setText(title);
    }

    public TextView getRightTitle() {
        return rightTitle;
    }

    public void setRightTitle(String title) {
        rightTitle.setText(title);
    }

    public void setRightIcon(int resId) {
        // The icon goes on the end side of the right title, which is the right side in
        // left-to-right layouts. The zeros clear the other three drawables, and resId 0 removes
        // the icon.
        rightTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);
    }
}
