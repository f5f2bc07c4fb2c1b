/*
 * Callback with one hook for an effect succeeding and one for it failing.
 */
package com.galviza.lannetro.effect.listener;

public interface OnEffectListener {
    void onEffectSuccess();
    void onEffectFailed();
}
