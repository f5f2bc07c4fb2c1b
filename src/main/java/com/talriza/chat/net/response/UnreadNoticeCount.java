package com.talriza.chat.net.response;

import com.talriza.chat.data.bean.NoticeInfo;

import java.util.Map;

/** Unread notice counts per notice type. */
public class UnreadNoticeCount {
    private Map<NoticeInfo.NoticeType, Long> data;

    public Map<NoticeInfo.NoticeType, Long> getData() {
        return data;
    }

    public void setData(Map<NoticeInfo.NoticeType, Long> data) {
        this.data = data;
    }
}
