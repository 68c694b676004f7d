/*
 * Unchecked exception whose getMessage returns its own stored text, or empty when none was given.
 */
package com.evvivex.utils;

public class HttpUtilsException extends RuntimeException {

    private String msg = "";

    public HttpUtilsException() {
    }

    public HttpUtilsException(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
