/*
 * Unchecked exception with the fixed message "load empty" and no cause.
 */
package com.lannetro.downloadstatus.simple.exception;

public class LoadEmptyException  extends RuntimeException {
    public LoadEmptyException() {
        super("load empty");
    }
}
