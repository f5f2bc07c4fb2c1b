/*
 * Plain record of a success flag, code and video info.
 */
package com.talriza.chat.recommend.popular.viewmodel2;

import com.lannetro.common.me.bean.AfVideoInfo;

public class VideoStatus {
    public boolean success;
    public int code;
    public AfVideoInfo videoInfo;
}
