/*
 * Callback interface for video concatenation that reports start, percent progress, success with
 * output paths, or failure with an integer code.
 */
package com.galviza.lannetro.camera.listener;

import java.util.List;

public interface OnConcatVideoListener {
    void onStartConcat();

    /**
     * 合拼成功
     *
     * @param outputPaths
     */
    void onSuccess(List<String> outputPaths);

    /**
     * 合拼失败
     */
    void onFailed(int what);

    void onProgress(int percent);
}
