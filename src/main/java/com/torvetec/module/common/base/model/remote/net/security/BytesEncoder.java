package com.torvetec.module.common.base.model.remote.net.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of binary data (RFC 4648). decode reads both the standard and the url-safe
 * alphabet, with or without padding and line breaks.
 */
public class BytesEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * @param chunked breaks the output into lines of 76 characters
     * @param urlSafe uses '-' and '_' and leaves out the padding
     */
    public static byte[] encode(byte[] data, boolean chunked, boolean urlSafe) {
        int flags = chunked ? Base64.DEFAULT : Base64.NO_WRAP;
        if (urlSafe) {
            flags |= Base64.URL_SAFE | Base64.NO_PADDING;
        }
        return Base64.encode(data, flags);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }

    public static String asString(byte[] encoded) {
        return new String(encoded, StandardCharsets.US_ASCII);
    }
}
