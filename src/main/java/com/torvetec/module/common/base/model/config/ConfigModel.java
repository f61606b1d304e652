package com.torvetec.module.common.base.model.config;

/**
 * A remote config that ConfigInitializer requests and hands back. The config key is both the id
 * requested from the config service and the key of the answer.
 */
public interface ConfigModel {

    String getKey();

    void applyConfig(String config);

    /**
     * Whether the stored config is due for a refresh; by default always.
     */
    default boolean isRefreshNeeded() {
        return true;
    }

    /**
     * Only enabled configs are requested.
     */
    default boolean isEnabled() {
        return isRefreshNeeded();
    }
}
