package com.torvetec.module.framework.statistics;

import android.content.Context;

/**
 * One "104" statistics record: operation code, object, entrance, tab, position, associated
 * object, ad id, remark and result.
 */
public class StatisticsEvent {
    final String packageName;
    final String optionCode;
    final String statisticObj;
    final String entrance;
    final String tabCategory;
    final String position;
    final String associatedObj;
    final String aId;
    final String remark;
    final int optionResults;

    private StatisticsEvent(EventBuilder builder) {
        packageName = builder.context == null ? "" : builder.context.getPackageName();
        optionCode = builder.optionCode;
        statisticObj = builder.statisticObj;
        entrance = builder.entrance;
        tabCategory = builder.tabCategory;
        position = builder.position;
        associatedObj = builder.associatedObj;
        aId = builder.aId;
        remark = builder.remark;
        optionResults = builder.optionResults;
    }

    @Override
    public String toString() {
        return "104||" + packageName + "||" + optionCode + "||" + optionResults + "||"
                + orEmpty(statisticObj) + "||" + orEmpty(entrance) + "||" + orEmpty(tabCategory)
                + "||" + orEmpty(position) + "||" + orEmpty(associatedObj) + "||" + orEmpty(aId)
                + "||" + orEmpty(remark);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Builds an event. The callers' setter names map onto the record's fields: value, param,
     * type, target and firstParam fill the object; viewId, setType and secondParam the entrance;
     * and so on.
     */
    public static class EventBuilder {
        private final Context context;
        private final String optionCode;
        private String statisticObj;
        private String entrance;
        private String tabCategory;
        private String position;
        private String associatedObj;
        private String aId;
        private String remark;
        private int optionResults = 1;

        public EventBuilder(Context context, String optionCode) {
            this.context = context;
            this.optionCode = optionCode;
        }

        public StatisticsEvent build() {
            return new StatisticsEvent(this);
        }

        public EventBuilder firstParam(String value) {
            statisticObj = value;
            return this;
        }

        public EventBuilder secondParam(String value) {
            entrance = value;
            return this;
        }

        public EventBuilder thirdParam(String value) {
            tabCategory = value;
            return this;
        }

        public EventBuilder fourthParam(String value) {
            position = value;
            return this;
        }

        public EventBuilder setValue(String value) {
            return firstParam(value);
        }

        public EventBuilder withValue(String value) {
            return firstParam(value);
        }

        public EventBuilder param(String value) {
            return firstParam(value);
        }

        public EventBuilder setTarget(String target) {
            return firstParam(target);
        }

        public EventBuilder setType(String type) {
            return secondParam(type);
        }

        public EventBuilder setEntrance(String entrance) {
            return secondParam(entrance);
        }

        public EventBuilder setPosition(String position) {
            return fourthParam(position);
        }

        public EventBuilder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public EventBuilder type(String type) {
            return firstParam(type);
        }

        public EventBuilder viewId(String viewId) {
            return secondParam(viewId);
        }

        public EventBuilder adUnitId(String adUnitId) {
            return thirdParam(adUnitId);
        }

        public EventBuilder pkgName(String pkgName) {
            return fourthParam(pkgName);
        }

        public EventBuilder sortId(String sortId) {
            associatedObj = sortId;
            return this;
        }

        public EventBuilder level(String level) {
            aId = level;
            return this;
        }

        public EventBuilder revenue(String revenue) {
            return setRemark(revenue);
        }

        public EventBuilder pctId(int pctId) {
            optionResults = pctId;
            return this;
        }

        public EventBuilder withSceneId(String sceneId) {
            return secondParam(sceneId);
        }

        public EventBuilder withStyleId(String styleId) {
            return thirdParam(styleId);
        }

        public EventBuilder withStartType(String startType) {
            return fourthParam(startType);
        }

        public EventBuilder withFailureReason(String reason) {
            associatedObj = reason;
            return this;
        }

        public EventBuilder withExtra(String extra) {
            return setRemark(extra);
        }

        public EventBuilder withResult(int result) {
            optionResults = result;
            return this;
        }
    }
}
