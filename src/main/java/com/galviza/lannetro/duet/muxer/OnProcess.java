package com.galviza.lannetro.duet.muxer;

import f.n;

/**
 * Callback for reporting a progress value.
 */
@n
public interface OnProcess {
    void onProcess(int progress);
}
