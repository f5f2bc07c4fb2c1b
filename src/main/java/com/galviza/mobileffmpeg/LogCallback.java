/*
 * Receives each LogMessage through apply and can be supplied as a lambda.
 */
package com.galviza.mobileffmpeg;

@FunctionalInterface
public interface LogCallback {
    void apply(LogMessage msg);
}
