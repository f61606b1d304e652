package com.torvetec.module.common;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;

/**
 * Shared preferences of the common module's screens (for example which guide animations were
 * shown).
 */
public class CommonSp extends SharedPrefModel {

    private static CommonSp instance;

    private CommonSp(Context context) {
        super(context, "common_sp", Context.MODE_PRIVATE);
    }

    public static synchronized CommonSp getInstance(Context context) {
        if (instance == null) {
            instance = new CommonSp(context.getApplicationContext());
        }
        return instance;
    }
}
