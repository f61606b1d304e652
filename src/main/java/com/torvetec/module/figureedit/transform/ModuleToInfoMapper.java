/*
 * Turns a module page into a ModuleInfo tab entry holding only its module id and module name.
 */
package com.torvetec.module.figureedit.transform;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.figureedit.bean.ModuleInfo;

import io.reactivex.functions.Function;

public class ModuleToInfoMapper implements Function<ModuleDataBean, ModuleInfo> {
    @Override
    public ModuleInfo apply(ModuleDataBean module) {
        return new ModuleInfo(module.getModuleId(), module.getModuleName());
    }
}
