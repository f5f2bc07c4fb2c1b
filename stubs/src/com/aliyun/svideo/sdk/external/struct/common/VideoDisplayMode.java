// Stand-in for the Aliyun svideo SDK (com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode).
package com.aliyun.svideo.sdk.external.struct.common;

/** How a video is fitted into the output frame: scaled whole (SCALE) or cropped to fill (FILL). */
public enum VideoDisplayMode {
    SCALE,
    FILL
}
