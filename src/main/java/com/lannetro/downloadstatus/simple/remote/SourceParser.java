/*
 * Contract for parsers that claim URLs through matchesUrl and emit results as Observables.
 */
package com.lannetro.downloadstatus.simple.remote;

public interface SourceParser<T> {
    io.reactivex.Observable<T> parse(String url);
    boolean matchesUrl(String url);
    boolean cancel();
    void release();

    int getSourceType();
}
