/*
 * Callbacks reporting a recording's result paths, its progress or its failure code.
 */
package com.galviza.lannetro.mv.core;

/**
 * Description:This is Record Listener
 */
public interface OnRecordListener {

    void onSuccess(String videoPath, String photoPath);

    void onProgress(int progress);

    void onFailed(int error);
}
