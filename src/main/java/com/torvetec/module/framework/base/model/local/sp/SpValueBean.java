package com.torvetec.module.framework.base.model.local.sp;

/**
 * One key and value for SharedPrefModel.putValues, with the type it is stored as.
 */
public class SpValueBean {
    public enum ValueType {
        LONG, INTEGER, BOOLEAN, STRING, FLOAT
    }

    private final String key;
    private final Object value;
    private final ValueType type;

    public SpValueBean(String key, Object value, ValueType type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public ValueType getType() {
        return type;
    }
}
