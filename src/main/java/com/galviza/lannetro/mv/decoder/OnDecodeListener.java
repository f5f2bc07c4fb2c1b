/*
 * Receives a negative error code when preparing or decoding fails.
 */
package com.galviza.lannetro.mv.decoder;

public interface OnDecodeListener {
    void onFailed(int errorCode);
}
