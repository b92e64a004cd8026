/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.allania.lvs.connect.network.exception;

public class MyException extends RuntimeException {

    public MyException(String message) {
        super(message);
    }

}
