/*
 * Holds string helpers: a random hex token, byte-to-hex formatting and MAC address normalization.
 */
package com.allania.lvs.connect.util;

import android.text.TextUtils;

import java.security.SecureRandom;

public class StringUtils {

    /**
     * Draws four bytes from SecureRandom, so the result is always eight uppercase hex characters.
     */
    public static String randomHex() {
        byte[] bytes = new byte[4];
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);
        return toHexString(bytes,true);
    }

    public static String toHexString(byte[] bytes, boolean upper) {

        StringBuilder rs = new StringBuilder();
        String formatString ="%02x";
        if (upper)
        {
            formatString="%02X";
        }
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is padded to two digits and formatted as unsigned, so a byte of -1 becomes
            // "FF" and 10 becomes "0A".
            rs.append(String.format(formatString, bytes[i]));
        }

        return rs.toString();

    }
    public static String normalizeMacAddress(String macAddress){
        // Null or empty input is returned unchanged; otherwise "AA:BB:CC" becomes "aabbcc".
        if(!TextUtils.isEmpty(macAddress)){
            macAddress =macAddress.toLowerCase().replaceAll(":","");
        }
        return macAddress;
    }
}
