/*
 * Generic callback that is handed the parsed result of a successful call.
 */
package com.network.callback;

/** Receives the parsed data of a successful call. */
public interface DataCallback2<T> {
    void onDone(T data);
}
