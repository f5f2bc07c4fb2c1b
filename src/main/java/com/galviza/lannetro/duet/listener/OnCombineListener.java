/*
 * Callbacks for a combine job: start, success with a path, and failure with no detail.
 */
package com.galviza.lannetro.duet.listener;

import kotlin.Metadata;

@Metadata
public interface OnCombineListener {
    void onStartCombine();
    void onComplete(String cameraPath);
    void onFailed();
}
