/*
 * Declares the DeviceInfo data-access contract: list insert and update, a query filtered by an int
 * state, findLatest, an advertising-id update and deleteUploaded.
 */
package com.lannetro.statistics.db.dao;

import com.lannetro.statistics.db.entity.DeviceInfo;

import java.util.List;

import marker.ServiceMarker;

@ServiceMarker
public interface SessionDao {
    void insert(List<DeviceInfo> deviceInfos);

    void update(List<DeviceInfo> deviceInfos);

    List<DeviceInfo> findByState(int state);

    DeviceInfo findLatest();

    void updateAdvertisingId(String advertisingId);

    void deleteUploaded();
}
