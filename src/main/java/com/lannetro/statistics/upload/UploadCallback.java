/*
 * Reports one upload's outcome: success on response code 1, otherwise failure.
 */
package com.lannetro.statistics.upload;

public interface UploadCallback {
    void onFailure();

    void onSuccess();
}
