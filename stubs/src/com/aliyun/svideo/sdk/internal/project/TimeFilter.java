// Stand-in for the Aliyun svideo SDK (com.aliyun.svideo.sdk.internal.project.TimeFilter): a time effect of an edit project.
package com.aliyun.svideo.sdk.internal.project;

public class TimeFilter {
    public int type;
    public long startTime;
    public long duration;
}
