// Stand-in for the Chartboost Helium ad error.
package com.chartboost.heliumsdk.ad;

public class HeliumAdError {
    private final int code;
    private final String message;

    public HeliumAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
