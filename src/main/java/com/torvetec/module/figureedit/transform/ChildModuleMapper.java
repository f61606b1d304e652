package com.torvetec.module.figureedit.transform;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * A module page to its child modules, none when it has no children.
 */
public class ChildModuleMapper implements Function<ModuleDataBean, Iterable<ModuleDataBean>> {
    @Override
    public Iterable<ModuleDataBean> apply(ModuleDataBean module) {
        List<ModuleDataBean> children = module.getChildmodules();
        return children != null ? children : new ArrayList<>();
    }
}
