package com.hd.wallpaper.backgrounds.home.model;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Entrance type codes of the home screen.
 */
public interface TabRepository {

    LiveData<List<Integer>> getTabs();
}
