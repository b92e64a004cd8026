/*
 * An exception of the HTTP layer that holds a string code beside its message; getCode returns the
 * code exactly as the constructor received it.
 */
package com.component.dxhttp;

/**
 * Error of the component HTTP layer: a code (constants below) and a message.
 */
public class NetException extends Exception {
    /**
     * Codes are numeric strings, so compare them with equals; the constructor accepts any string,
     * not only these.
     */
    public static final String SOCKET_TIMEOUT = "1001";
    public static final String HTTP_ERROR = "1002";
    public static final String CONNECT_ERROR = "1003";
    public static final String TIMEOUT = "1004";
    public static final String SOCKET_ERROR = "1005";
    public static final String NULL_POINTER = "1006";
    public static final String DEFAULT_ERROR = "1007";
    public static final String NETWORK_UNAVAILABLE = "1008";

    private final String code;

    public NetException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
