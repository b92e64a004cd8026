/*
 * Maps a host name to the text form of every address InetAddress.getAllByName returns, in the same
 * order; any lookup exception is printed and swallowed.
 */
package com.allania.lvs.connect;

import com.google.firebase.database.annotations.NotNull;

import io.reactivex.functions.Function;

import java.net.InetAddress;

public class AddressResolver implements Function<String, String[]> {
    @Override
    public String[] apply(@NotNull String host) throws Exception {
        // Stays null when the lookup throws or yields no addresses, so callers get null rather
        // than an empty array.
        String[] result = null;
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            if ( addresses != null && addresses.length > 0 ) {
                result = new String[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    result[i] = addresses[i].getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
