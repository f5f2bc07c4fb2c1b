/*
 * Seven void callbacks that an implementer receives for pasted or removed links, show, hide and
 * clear events, index changes, and loaded StatusHistory lists.
 */
package com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.listener;

import com.lannetro.downloadstatus.simple.dao.StatusHistory;

import java.util.List;

public interface PreviewListener {
    void onClear();

    void onHide();

    void onHistoryLoaded(List<StatusHistory> histories, boolean flag);

    void onIndexChanged(int index);

    void onLinkPasted(String link);

    void onLinkRemoved(String link);

    void onShow();
}
