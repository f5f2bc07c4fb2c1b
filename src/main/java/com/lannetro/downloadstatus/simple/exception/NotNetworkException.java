/*
 * Unchecked exception with the fixed message "not network" and no cause.
 */
package com.lannetro.downloadstatus.simple.exception;

public class NotNetworkException  extends RuntimeException{
    public NotNetworkException() {
        super("not network");
    }
}
