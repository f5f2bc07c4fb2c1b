// Stand-in for the Aliyun svideo SDK (com.aliyun.svideo.sdk.internal.project.Filter): an effect of an edit project.
package com.aliyun.svideo.sdk.internal.project;

public class Filter {
    private String resPath;

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }
}
