package com.component.dxutilcode.lib.utils;

import android.util.Base64;

public final class EncodeUtils {
    private EncodeUtils() {
    }

    /**
     * Base64 decode of a text; empty for null or empty input.
     */
    public static byte[] a(String input) {
        if (input == null || input.isEmpty()) {
            return new byte[0];
        }
        return Base64.decode(input, Base64.NO_WRAP);
    }

    /**
     * Base64 decode of bytes; empty for null or empty input.
     */
    public static byte[] b(byte[] input) {
        if (input == null || input.length == 0) {
            return new byte[0];
        }
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
