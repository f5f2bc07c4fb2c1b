/*
 * Reports the outcome of a combine: onFailed on setup or frame-rate read errors, and
 * onCombinerDone once teardown finishes.
 */
package com.galviza.lannetro.duet.muxer;

public interface ICombinerCallback {
    void onSuccess(String videoPath);
    void onCombinerDone();
    void onProcess(int process);
    void onFailed();

    final class DefaultImpls {
        public static void onProcess(ICombinerCallback iCombinerCallback, int process) {
        }

        public static void onSuccess(ICombinerCallback iCombinerCallback, String str) {
        }
    }
}
