package com.torvetec.module.common.base.model.error;

/**
 * An error answer of the server or an unusable result, carried through the Rx streams.
 */
public class ErrorThrowable extends Exception {

    public ErrorThrowable(String message) {
        super(message);
    }
}
