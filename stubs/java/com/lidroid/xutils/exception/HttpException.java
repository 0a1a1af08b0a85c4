/*
 * Stand-in for xUtils 2 (not served by any registry): the failure handed to RequestCallBack.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
