package com.torvetec.module.common;

import com.torvetec.module.framework.util.log.Logger;

public class CommonConfig {

    /**
     * Whether network requests log their traffic; follows the app's log switch.
     */
    public static boolean getLog() {
        return Logger.isDebug();
    }
}
