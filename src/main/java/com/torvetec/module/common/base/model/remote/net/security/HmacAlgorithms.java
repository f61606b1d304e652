package com.torvetec.module.common.base.model.remote.net.security;

/**
 * Mac algorithm names for HmacHelper; toString gives the JCA name.
 */
public enum HmacAlgorithms {
    HMAC_SHA_256("HmacSHA256");

    private final String name;

    HmacAlgorithms(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
