package com.allania.lvs.connect.bean;

import com.allania.lvs.connect.network.exception.NetException;

/**
 * Server error codes the app treats specially (token, validation and QR code codes).
 */
public class NetworkCodeEnum {

    public enum ErrorCode {
        VALIDATION_TOKEN_INVALID("5002"),
        REFRESH_TOKEN_EXPIRED("5004"),
        VALIDATION_TOKEN_EXPIRED("5005"),
        VALIDATION_TOKEN_MISSING("5006"),
        VALIDATION_TOKEN_MISMATCH("5007"),
        SERVER_TOKEN_EXPIRED_50401("50401"),
        SERVER_TOKEN_EXPIRED_50402("50402"),
        SERVER_TOKEN_EXPIRED_50406("50406"),
        SERVER_TOKEN_EXPIRED_50408("50408"),
        SERVER_TOKEN_EXPIRED_50500("50500"),
        SERVER_TOKEN_EXPIRED_50501("50501"),
        SERVER_TOKEN_EXPIRED_50504("50504"),
        SCAN_QR_EXPIRED_50053("50053"),
        SCAN_QR_EXPIRED_50054("50054"),
        SCAN_QR_ERROR_400("400"),
        /**
         * Any code the app does not know: reported as the undefined server error.
         */
        UNDEFINED(NetException.SERVER_UN_DEFINE_ERROR);

        private final String code;

        ErrorCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Looks the server code up. msg is the caller's text for the error; the code alone
         * decides the constant.
         */
        public static ErrorCode fromString(String code, String msg) {
            for (ErrorCode errorCode : values()) {
                if (errorCode.code != null && errorCode.code.equals(code)) {
                    return errorCode;
                }
            }
            return UNDEFINED;
        }
    }
}
