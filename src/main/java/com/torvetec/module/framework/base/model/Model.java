package com.torvetec.module.framework.base.model;

/**
 * A screen's data source; release() drops what it holds once the screen is done with it.
 */
public interface Model {
    void release();
}
