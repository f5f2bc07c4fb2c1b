/*
 * Receives the size reports and any errors raised while producing them.
 */
package com.gu.toolargetool;

public interface TooLargeLogger {
    public void logMessage(String msg);
    public void logException(Exception e);
}
