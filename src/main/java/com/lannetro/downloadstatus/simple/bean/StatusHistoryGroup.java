/*
 * Holds one day's summary row for the grouped history list.
 * StatusDownloadServiceImpl.loadHistoryGroups fills cTime and itemCount only, so updateTime stays
 * 0 on that path. getItemType lets an adapter that reads ItemTypeProvider tell this title row
 * apart from the item rows.
 */
package com.lannetro.downloadstatus.simple.bean;

import com.talriza.chat.widget.ItemTypeProvider;

import java.io.Serializable;

/**
 * The downloads of one day: its date code (yyyyMMdd, as StatusHistory.getCTime), how many items
 * it holds and when the newest of them was saved. Shown as a title row (item type 1).
 */
public class StatusHistoryGroup implements ItemTypeProvider, Serializable {
    private int cTime;
    private int itemCount;
    private long updateTime;

    public int getCTime() {
        return cTime;
    }

    public void setCTime(int cTime) {
        this.cTime = cTime;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int getItemType() {
        // The value is fixed at 1 for every group, whatever its fields hold.
        return 1;
    }
}
