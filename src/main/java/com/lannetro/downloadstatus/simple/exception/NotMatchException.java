/*
 * Unchecked exception with the fixed message "not match" and no cause.
 */
package com.lannetro.downloadstatus.simple.exception;

public class NotMatchException extends RuntimeException{
    public NotMatchException() {
        super("not match");
    }
}
