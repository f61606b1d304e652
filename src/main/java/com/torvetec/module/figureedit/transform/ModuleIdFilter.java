package com.torvetec.module.figureedit.transform;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;

import io.reactivex.functions.Predicate;

/**
 * With match true passes only the module with the given id, with match false every other module.
 */
public class ModuleIdFilter implements Predicate<ModuleDataBean> {
    private final boolean match;
    private final int moduleId;

    public ModuleIdFilter(boolean match, int moduleId) {
        this.match = match;
        this.moduleId = moduleId;
    }

    @Override
    public boolean test(ModuleDataBean module) {
        return (module.getModuleId() == moduleId) == match;
    }
}
