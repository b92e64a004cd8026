package com.allania.lvs.connect.bean;

/**
 * Reply of /app/qr/signin and /app/camApi/scanSignup: {result, code, message, data}; data is an
 * encrypted string.
 */
public class SignInDataBean {
    private boolean result;
    private int code;
    private String message;
    private String data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
