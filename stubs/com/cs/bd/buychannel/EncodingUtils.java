// Stand-in for the maker's buy-channel SDK: tells whether bytes are Base64 text (standard or
// URL-safe alphabet, padding and line breaks allowed).
package com.cs.bd.buychannel;

public class EncodingUtils {

    public static boolean isBase64(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        for (byte b : data) {
            boolean ok = (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                    || b == '+' || b == '/' || b == '-' || b == '_' || b == '=' || b == '\r' || b == '\n';
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
