/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (xUtils 2 is not served on
 * Maven Central): a failed request: the HTTP status and message when the server
 * answered, else the I/O failure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(int status, String message) {
        super(status + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
