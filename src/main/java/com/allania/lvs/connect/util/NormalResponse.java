package com.allania.lvs.connect.util;

/**
 * Generic server reply {result, code, message, data}; data is a map (LinkedTreeMap after Gson)
 * or a string.
 */
public class NormalResponse {
    private boolean result;
    private int code;
    private String message;
    private Object data;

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
