package com.torvetec.module.figureedit.transform;

import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * A module page to its contents, none when it has no contents.
 */
public class ModuleContentMapper implements Function<ModuleDataBean, Iterable<ContentBean>> {
    @Override
    public Iterable<ContentBean> apply(ModuleDataBean module) {
        List<ContentBean> contents = module.getContents();
        return contents != null ? contents : new ArrayList<>();
    }
}
