/*
 * Fragment base that tracks whether it is really visible to the user and runs a one-time load the
 * first time it becomes visible. Signals from view creation, onResume/onPause, setUserVisibleHint
 * and onHiddenChanged all go into updateVisibility. That method ignores repeated states, refuses
 * to show while a CommonLazyFragment parent is not visible, and forwards each change to visible
 * CommonLazyFragment children. On the first show after each view creation, onLazyLoad runs before
 * onVisible. onDestroyView resets the load flag, so a recreated view loads again.
 */
package com.torvetec.module.common.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torvetec.module.framework.base.presenter.BasePresenter2;

/**
 * 懒加载
 */

public abstract class CommonLazyFragment<P extends BasePresenter2> extends CommonFragment<P> {
    /**
     * 视图 初始化
     */
    private boolean viewCreated = false;
    /**
     * 数据初始化
     */
    private boolean needLoad = true;
    /**
     * The last state given to the hooks. updateVisibility compares against it so onVisible and
     * onInvisible fire only on a real change.
     */
    private boolean visibleToUser = false;

    protected void onLazyLoad() {
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set before the check below. From here on, setUserVisibleHint calls take effect; hints
        // that arrive before the view exists are ignored.
        viewCreated = true;

        if (!isHidden() && getUserVisibleHint()) {
            updateVisibility(true);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetLazyState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only after the first load has already happened. The initial show comes from
        // onCreateView or setUserVisibleHint.
        if (!needLoad) {
            if (!isHidden() && !visibleToUser && getUserVisibleHint()) {
                updateVisibility(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (visibleToUser && getUserVisibleHint()) {
            updateVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (viewCreated) {
            if (visibleToUser && !isVisibleToUser) {
                updateVisibility(false);
            } else if (!visibleToUser && isVisibleToUser) {
                updateVisibility(true);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            updateVisibility(false);
        } else {
            updateVisibility(true);
        }
    }

    private void updateVisibility(boolean visible) {
        // A child cannot become visible while its CommonLazyFragment parent is not visible. The
        // parent pushes visibility down through notifyChildrenVisibility once it becomes visible
        // itself.
        if (visible && isParentHidden()) {
            return;
        }

        if (visible == visibleToUser) {
            return;
        }

        visibleToUser = visible;

        if (visible) {
            if (needLoad) {
                needLoad = false;
                onLazyLoad();
            }
            onVisible();
            notifyChildrenVisibility(true);
        } else {
            onInvisible();
            notifyChildrenVisibility(false);
        }
    }

    private void resetLazyState() {
        viewCreated = false;
        needLoad = true; //这块，如果销毁，下次显示就需要加载
    }

    private boolean isParentHidden() {
        Fragment parent = getParentFragment();
        if (parent instanceof CommonLazyFragment) {
            return !((CommonLazyFragment<?>) parent).visibleToUser;
        }
        return false;
    }

    private void notifyChildrenVisibility(boolean visible) {
        for (Fragment child : getChildFragmentManager().getFragments()) {
            // Only children that are neither hidden nor hinted invisible follow the parent, so a
            // child on a non-current page stays invisible.
            if (child instanceof CommonLazyFragment && !child.isHidden() && child.getUserVisibleHint()) {
                ((CommonLazyFragment<?>) child).updateVisibility(visible);
            }
        }
    }
}
