package com.allania.lvs.connect.bean;

/**
 * Decrypted payload of a QR code that only carries a token to fetch the real QR data with.
 */
public class ScanTokenBean {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
