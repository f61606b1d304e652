/*
 * Holds one statistics record whose values are copied from EventBuilder when build is called and
 * never change afterwards; toString turns it into the single line that the upload path sends. That
 * line has a fixed order joined by "||": the literal 104, the package name, the operation code and
 * the result, then the object, entrance, tab, position, associated object, ad id and remark.
 */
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
        // A null context gives an empty package name instead of a crash, so the second field of
        // the line is then blank.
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
        // Only the seven trailing strings pass through orEmpty, so a null operation code prints as
        // "null". Example: package p, code c1, firstParam 5 and nothing else gives
        // 104||p||c1||1||5||||||||||||, with six empty fields at the end.
        return "104||" + packageName + "||" + optionCode + "||" + optionResults + "||"
                + orEmpty(statisticObj) + "||" + orEmpty(entrance) + "||" + orEmpty(tabCategory)
                + "||" + orEmpty(position) + "||" + orEmpty(associatedObj) + "||" + orEmpty(aId)
                + "||" + orEmpty(remark);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Builds an event: firstParam to fourthParam fill the object, entrance, tab and position;
     * sortId the associated object, level the ad id, setRemark the remark, pctId the result.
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
        /**
         * The result is 1 unless pctId is called.
         */
        private int optionResults = 1;

        public EventBuilder(Context context, String optionCode) {
            this.context = context;
            this.optionCode = optionCode;
        }

        /**
         * Each build makes a new event from the builder's current values, so the builder can be
         * changed and built again.
         */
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

        public EventBuilder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public EventBuilder sortId(String sortId) {
            associatedObj = sortId;
            return this;
        }

        public EventBuilder level(String level) {
            aId = level;
            return this;
        }

        public EventBuilder pctId(int pctId) {
            optionResults = pctId;
            return this;
        }
    }
}
