package com.torvetec.module.figureedit.bean;

/**
 * A tab of moulds: a child module of the mould root.
 */
public class ModuleInfo {
    public int moduleId;
    public String name;

    public ModuleInfo(int moduleId, String name) {
        this.moduleId = moduleId;
        this.name = name;
    }
}
