/*
 * Pager adapter that serves the home tabs from a given list of fragments, indexed by position.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The home tabs' pages, one fragment each.
 */
public class NewHomePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public NewHomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // With this behavior only the selected page's fragment reaches RESUMED; the neighbouring
        // pages the pager keeps are held at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is kept by reference, and its size is the page count.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
