/*
 * Declares batch writes, pruning and reads of stored NetworkInfo2 records, which GeoDaoImpl
 * implements over the geo table.
 */
package com.lannetro.statistics.db.dao;

import com.lannetro.statistics.db.entity.NetworkInfo2;

import java.util.List;

public interface GeoDao {

    void insertGeos(List<NetworkInfo2> geo);

    void updateGeos(List<NetworkInfo2> geos);

    void deleteOldUploadedGeos();

    NetworkInfo2 getLatestGeo();

    List<NetworkInfo2> getGeosNotInUploadState(int status);
}
