/*
 * Callback that receives progress as a single integer value.
 */
package com.galviza.lannetro.duet.muxer;

import kotlin.Metadata;

@Metadata
public interface OnProcess {
    void onProcess(int progress);
}
