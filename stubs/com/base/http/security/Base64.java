// Stand-in for the maker's HTTP base library: Base64 over java.util.Base64; decoding takes both
// alphabets and ignores line breaks.
package com.base.http.security;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encodeBase64URLSafeString(byte[] data) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    public static byte[] decodeBase64(String text) {
        String standard = text.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        return java.util.Base64.getDecoder().decode(standard);
    }

    public static byte[] decodeBase64(byte[] data) {
        return decodeBase64(new String(data, StandardCharsets.US_ASCII));
    }
}
