/*
 * Lets a presenter give the home screen its entrance type codes and reach its hosting activity,
 * along with the inherited toast methods.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import androidx.fragment.app.FragmentActivity;

import com.torvetec.module.framework.base.view.ToastView;

import java.util.List;

public interface NewHomeView extends ToastView {

    void showEntrances(List<Integer> entrances);

    FragmentActivity getActivity();

}
