/*
 * Failure callback contract; onFailureWithCode defaults to doing nothing.
 */
package com.talriza.chat.interaction;

public interface ResultListener {
    void onFailure(int statusCode, String error);

    default void onFailureWithCode(int failureType, String error, int funcCode) {
    }
}
