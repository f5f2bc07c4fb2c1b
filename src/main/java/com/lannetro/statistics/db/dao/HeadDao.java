/*
 * Declares inserting a DeviceInfo2 record and looking one up by id or by key.
 */
package com.lannetro.statistics.db.dao;

import com.lannetro.statistics.db.entity.DeviceInfo2;

public interface HeadDao {

    long insertHead(DeviceInfo2 deviceInfo);

    DeviceInfo2 getHeadById(long id);

    DeviceInfo2 getHeadByKey(String headKey);
}
