package com.torvetec.module.common;

public class ChannelConfig {

    /**
     * The app's distribution channel id.
     */
    public static String getChannelId() {
        return AppHelper.INSTANCE.getDefaultValue();
    }
}
