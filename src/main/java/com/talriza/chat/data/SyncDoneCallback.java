/*
 * Network callback that keeps five values given at construction. When the request completes, it
 * passes them, together with the result cast to String, to SyncManager.onCornerResult. A null
 * result passes through the cast, but a result of another type throws ClassCastException.
 */
package com.talriza.chat.data;

import com.network.callback.DataCallback2;
public final class SyncDoneCallback implements DataCallback2 {

    private final String firstText;
    private final int firstNumber;
    private final int secondNumber;
    private final String secondText;
    private final int thirdNumber;

    public SyncDoneCallback(String firstText, int firstNumber, int secondNumber, String secondText, int thirdNumber) {
        this.firstText = firstText;
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
        this.secondText = secondText;
        this.thirdNumber = thirdNumber;
    }

    @Override
    public final void onDone(Object result) {
        SyncManager.onCornerResult(
                this.firstText,
                this.firstNumber,
                this.secondNumber,
                this.secondText,
                this.thirdNumber,
                (String) result);
    }
}
