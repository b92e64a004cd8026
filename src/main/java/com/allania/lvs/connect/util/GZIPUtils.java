/*
 * Compresses a string's bytes, in the given encoding, into a GZIP byte array.
 */
package com.allania.lvs.connect.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GZIPUtils {

    /**
     * GZIP 压缩到 UTF-8
     */
    public static byte[] compressUtf8(String str) throws IOException {
        return compress(str, "UTF-8");
    }

    /**
     * GZIP 压缩
     */
    public static byte[] compress(String str, String encoding) {
        // Null or empty input returns null rather than an empty gzip stream.
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(encoding));
            // close() must come before toByteArray so the gzip trailer is written; if encoding or
            // writing fails, the stack trace is printed and whatever was written so far is
            // returned.
            gzip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out.toByteArray();
    }
}
