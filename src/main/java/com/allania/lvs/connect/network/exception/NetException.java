package com.allania.lvs.connect.network.exception;

/**
 * Error handed to the HTTP callbacks: a code (one of the constants below or the code the server
 * sent) and a message for the user.
 */
public class NetException extends Exception {
    /** Request timed out (SocketTimeoutException). */
    public static final String API_REQUEST_TIME_OUT = "1001";
    /** HTTP error status (retrofit2.HttpException). */
    public static final String API_REQUEST_FAILED = "1002";
    /** Server could not be reached (ConnectException). */
    public static final String SERVER_REQUEST_FAILED = "1003";
    /** Timed out waiting (TimeoutException). */
    public static final String SOCKET_TIME_OUT = "1004";
    /** Socket failure (SocketException). */
    public static final String SOCKET_CONNECT_ERROR = "1005";
    /** NullPointerException while handling a request. */
    public static final String NULL_PORINT_ERROR = "1006";
    /** Any other local failure. */
    public static final String LOCAL_UN_DEFINE_ERROR = "1007";
    /** No network. */
    public static final String NET_CONNECT_ERROR = "1008";
    /** Reply empty or not readable. */
    public static final String SERVICE_DATA_ERROR = "1009";
    /** Server reply without a code. */
    public static final String SERVER_UN_DEFINE_ERROR = "1010";
    /** Data the app holds is not usable. */
    public static final String APP_DATA_ERROR = "1011";
    /** A scanned QR code could not be read. */
    public static final String DECODE_QR_CODE_FAILURE = "1012";

    public String code;
    public String message;

    public NetException(String code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
