/*
 * Declares the data access for AppInfo records: list insert and update, a query that excludes one
 * upload state, the newest row for an appId, and pruning of uploaded rows.
 */
package com.lannetro.statistics.db.dao;

import com.lannetro.statistics.db.entity.AppInfo;

import java.util.List;

import marker.ServiceMarker;

@ServiceMarker
public interface AppDao {
    void insert(List<AppInfo> appInfos);

    void update(List<AppInfo> appInfos);

    List<AppInfo> findByUploadStateNot(int state);

    AppInfo findLatestByAppId(String uniqueId);

    // Keeps only the ten newest rows with uploadState 2.
    void deleteUploadedExceptRecent();
}
