// Stand-in for the Aliyun svideo SDK (com.aliyun.svideo.sdk.internal.project.AudioMix): a music track of an edit project.
package com.aliyun.svideo.sdk.internal.project;

public class AudioMix {
    public String path;
    public long startTime;
    public long duration;
}
