// Stand-in for an AppLovin MAX error.
package com.applovin.mediation;

/**
 * A constructible class here, while the SDK's MaxError is an interface.
 */
public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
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
