/*
 * Null-or-empty test for strings; a string of only spaces does not count as empty.
 */
package com.component.dxutilcode.lib.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean d(String s) {
        return s == null || s.length() == 0;
    }
}
