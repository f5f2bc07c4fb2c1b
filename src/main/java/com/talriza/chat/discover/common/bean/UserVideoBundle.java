/*
 * Per-user result: the video load fills videos, the duet load fills duets, and the follow callback
 * sets done.
 */
package com.talriza.chat.discover.common.bean;

import com.lannetro.common.me.bean.AfVideoInfo;

import java.util.List;

public class UserVideoBundle {

    public List<AfVideoInfo> videos;
    public List<AfJoinDuetInfo> duets;
    public String userId;
    public boolean done;
}
