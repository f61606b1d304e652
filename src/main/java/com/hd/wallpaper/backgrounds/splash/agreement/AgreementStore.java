/*
 * Keeps a single yes/no agreement flag in the "Agreement" shared preferences file behind one
 * lazily created shared instance; isGranted reads it with a default of false, and setGranted
 * writes it with apply.
 */
package com.hd.wallpaper.backgrounds.splash.agreement;

import android.content.Context;
import android.content.SharedPreferences;

public class AgreementStore {
    private final SharedPreferences preferences;
    private static AgreementStore instance;

    public static AgreementStore getInstance(Context context) {
        if (instance == null) {
            instance = new AgreementStore(context);
        }
        return instance;
    }

    private AgreementStore(Context context) {
        preferences = context.getSharedPreferences("Agreement", 0);
    }

    public boolean isGranted(){
        return preferences.getBoolean("Granted", false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public void setGranted(Boolean isGranted){
        preferences.edit().putBoolean("Granted",isGranted).apply();
    }

}
