// Stand-in for the Aliyun svideo SDK (com.aliyun.svideo.sdk.external.struct.recorder.CameraType).
package com.aliyun.svideo.sdk.external.struct.recorder;

public enum CameraType {
    BACK,
    FRONT
}
