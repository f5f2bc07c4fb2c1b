/*
 * Two-outcome callback: onSuccess receives the result and onError receives the failure.
 */
package com.melvirex.sdk.image;

public interface ResultCallback<T> {
    void onSuccess(T value);

    void onError(Throwable t);
}
