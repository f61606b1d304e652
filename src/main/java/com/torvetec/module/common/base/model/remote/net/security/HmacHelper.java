/*
 * Computes HMAC-SHA256 digests with javax.crypto.Mac. Strings are converted to UTF-8 bytes first,
 * and the checked crypto exceptions are rethrown as IllegalArgumentException.
 */
package com.torvetec.module.common.base.model.remote.net.security;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名
 * HmacHelper
 */
public class HmacHelper {
    /**
     * Each call creates and initializes a new Mac, so concurrent callers share no Mac state.
     */
    public static byte[] hmac(byte[] secretKey, byte[] valueToDigest) {
        try {
            return hmacSha256Mac(secretKey).doFinal(valueToDigest);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Mac hmacSha256Mac(byte[] secretKey) {
        return createMac(HmacAlgorithms.HMAC_SHA_256, secretKey);
    }

    public static Mac createMac(HmacAlgorithms algorithm, byte[] secretKey) {
        return createMacByName(algorithm.toString(), secretKey);
    }

    public static Mac createMacByName(String algorithm, byte[] secretKey) {
        // A null key fails here with "Null key". An empty key array is rejected by the
        // SecretKeySpec constructor, which also throws IllegalArgumentException.
        if (secretKey == null) {
            throw new IllegalArgumentException("Null key");
        } else {
            try {
                SecretKeySpec key = new SecretKeySpec(secretKey, algorithm);
                Mac mac = Mac.getInstance(algorithm);
                mac.init(key);
                return mac;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalArgumentException(e);
            } catch (InvalidKeyException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * A null key string becomes null bytes and so ends in the "Null key" error.
     */
    public static byte[] hmacOfStrings(String secretKey, String valueToDigest) {
        return hmac(toUtf8Bytes(secretKey), toUtf8Bytes(valueToDigest));
    }

    private static byte[] toBytes(String str, Charset charset) {
        return str == null ? null : str.getBytes(charset);
    }

    public static byte[] toUtf8Bytes(String str) {
        return toBytes(str, Charset.forName("UTF-8"));
    }
}
