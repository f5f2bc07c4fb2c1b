/*
 * Unchecked exception with the fixed message "not login" and no cause.
 */
package com.lannetro.downloadstatus.simple.exception;

public class NotLoginException extends RuntimeException {
    public NotLoginException() {
        super("not login");
    }
}
