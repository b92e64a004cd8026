package com.component.dxdtxutils.lib;

/**
 * Text encryption of the component: a facade over the native library libdxdtx behind {@link D}.
 * D._free encrypts a text and D._rand decrypts it (null when it can't read the text); which
 * native does which is the library stand-in's choice (stubs/src/test/java/standin/ShadowD).
 */
public final class DXDtxUtils {
    private DXDtxUtils() {
    }

    public static String encrypt(String text) {
        return D._free(text);
    }

    public static String decrypt(String text) {
        return D._rand(text);
    }

    /** Short name of {@link #decrypt(String)} used by callers. */
    public static String a(String text) {
        return decrypt(text);
    }
}
