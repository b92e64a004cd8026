package com.component.dxdtxutils.lib;

/**
 * Text encryption of the component. Its back end is the native library libdxdtx behind {@link D},
 * which this build does not have, and which of D's natives encrypts or decrypts is not known
 * from the code. The values it guards are hidden, so no Java replacement reproduces them: every
 * method keeps its signature and returns null (no result), which the callers treat as an
 * unreadable value.
 */
public final class DXDtxUtils {
    private DXDtxUtils() {
    }

    public static String encrypt(String text) {
        return null;
    }

    public static String decrypt(String text) {
        return null;
    }

    /** Short name of {@link #decrypt(String)} used by callers. */
    public static String a(String text) {
        return decrypt(text);
    }
}
