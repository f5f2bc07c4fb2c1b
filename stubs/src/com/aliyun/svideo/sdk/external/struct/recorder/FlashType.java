// Stand-in for the Aliyun svideo SDK (com.aliyun.svideo.sdk.external.struct.recorder.FlashType).
package com.aliyun.svideo.sdk.external.struct.recorder;

public enum FlashType {
    ON,
    OFF,
    AUTO,
    TORCH
}
