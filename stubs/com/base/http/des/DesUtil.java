// Stand-in for the maker's HTTP base library: the 8 bytes of a DES key from key material.
package com.base.http.des;

import java.util.Arrays;

public class DesUtil {

    /**
     * The first 8 bytes, zero-padded when shorter.
     */
    public static byte[] getKey(byte[] material) {
        return Arrays.copyOf(material, 8);
    }
}
