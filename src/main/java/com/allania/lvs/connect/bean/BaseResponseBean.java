/*
 * Generic envelope whose type argument T is the payload type; subclasses such as CodeBean fix T to
 * their own DataBean. The fields are public and also have the usual getters and setters, so either
 * way of access works.
 */
package com.allania.lvs.connect.bean;

/**
 * Server reply envelope {result, code, message, data}; callers read the fields directly.
 */
public class BaseResponseBean<T> {
    public boolean result;
    public int code;
    public String message;
    public T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
