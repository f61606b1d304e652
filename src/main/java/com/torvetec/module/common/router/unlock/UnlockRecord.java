package com.torvetec.module.common.router.unlock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * IUnlock kept in the SharedPreferences file "unlock_record": "unlocked_<id>" holds the way an
 * item or feature was unlocked, "pre_<type>" the way of a pending pre-unlock.
 */
public class UnlockRecord implements IUnlock {

    private final SharedPreferences preferences;

    public UnlockRecord(Context context) {
        preferences = context.getSharedPreferences("unlock_record", Context.MODE_PRIVATE);
    }

    @Override
    public void unlock(int id, int way) {
        preferences.edit().putInt("unlocked_" + id, way).remove("pre_" + id).apply();
    }

    @Override
    public void unlock(int id, int level, int way) {
        unlock(id, way);
    }

    @Override
    public void preUnlock(int type, int way) {
        preferences.edit().putInt("pre_" + type, way).apply();
    }

    @Override
    public void cancelPreUnlock(int... types) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int type : types) {
            editor.remove("pre_" + type);
        }
        editor.apply();
    }

    @Override
    public void relock(int... types) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int type : types) {
            editor.remove("unlocked_" + type).remove("pre_" + type);
        }
        editor.apply();
    }

    @Override
    public boolean isUnlocked(int id) {
        return preferences.contains("unlocked_" + id) || preferences.contains("pre_" + id);
    }

    @Override
    public boolean canUnlock(int type) {
        return preferences.contains("pre_" + type);
    }

    @Override
    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("pre_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
