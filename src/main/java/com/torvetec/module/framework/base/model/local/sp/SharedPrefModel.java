/*
 * Wraps one private SharedPreferences file with typed getters and setters, and each write goes
 * through apply(). The constructor compares the stored version with the one passed in, clears the
 * file on a mismatch, and then writes the new version. put and putValues store a value by its
 * runtime class through write. The exception is putValues, which converts numbers to the bean's
 * LONG, INTEGER or FLOAT type.
 */
package com.torvetec.module.framework.base.model.local.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * A named SharedPreferences file. The version is kept in the file: when it changes, the old
 * values are cleared.
 */
public class SharedPrefModel {
    private static final String KEY_VERSION = "sp_model_version";

    protected Context context;
    private final SharedPreferences preferences;

    public SharedPrefModel(Context context, String name, int version) {
        this.context = context;
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A file with no version key reads as the passed version, so a new file is never cleared.
        // For example, stored 1 and passed 2 gives 1 != 2, and the whole file is cleared, version
        // key included.
        if (preferences.getInt(KEY_VERSION, version) != version) {
            preferences.edit().clear().apply();
        }
        // This is true both for a new file and right after the clear above, because apply()
        // updates the in-memory values at once; either way, the file ends up holding the passed
        // version.
        if (!preferences.contains(KEY_VERSION)) {
            preferences.edit().putInt(KEY_VERSION, version).apply();
        }
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        // Reads from getAll(), so the cast is unchecked: asking for an Integer where a Long is
        // stored fails with ClassCastException where the caller uses the result, not here.
        Object value = preferences.getAll().get(key);
        return value == null ? defValue : (T) value;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        write(editor, key, value);
        editor.apply();
    }

    public void putValues(List<SpValueBean> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (SpValueBean bean : values) {
            // A Number is converted to the bean's type; for example, an Integer 5 tagged LONG is
            // stored as 5L. BOOLEAN and STRING fall to write, which picks by runtime class, so a
            // Boolean tagged STRING is still stored as a boolean. All changes are applied once.
            switch (bean.getType()) {
                case LONG:
                    editor.putLong(bean.getKey(), ((Number) bean.getValue()).longValue());
                    break;
                case INTEGER:
                    editor.putInt(bean.getKey(), ((Number) bean.getValue()).intValue());
                    break;
                case FLOAT:
                    editor.putFloat(bean.getKey(), ((Number) bean.getValue()).floatValue());
                    break;
                default:
                    write(editor, bean.getKey(), bean.getValue());
            }
        }
        editor.apply();
    }

    protected void clear() {
        int version = preferences.getInt(KEY_VERSION, 0);
        preferences.edit().clear().putInt(KEY_VERSION, version).apply();
    }

    /**
     * Any other type goes through String.valueOf; for example, a Double 1.5 is stored as the
     * string "1.5". A null value removes the key.
     */
    private static void write(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
    }
}
