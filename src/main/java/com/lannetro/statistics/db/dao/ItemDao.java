/*
 * Declares the Room queries over the `item` table of EventRecord2 rows: lookups by key or upload
 * state, batch insert, update and delete, and pruning of rows in upload state 2.
 */
package com.lannetro.statistics.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lannetro.statistics.db.entity.EventRecord2;

import java.util.List;

@Dao
public interface ItemDao {
    @Query("SELECT * FROM item WHERE `key` = :key ORDER BY id DESC")
    List<EventRecord2> findByKey(String key);

    /**
     * Returns the highest-id row for each key, so the row returned for each key is the newest.
     */
    @Query("SELECT * FROM item WHERE id IN (SELECT MAX(id) FROM item GROUP BY `key`) ORDER BY id DESC")
    List<EventRecord2> findLatestPerKey();

    @Query("SELECT * FROM item WHERE uploadState != :status")
    List<EventRecord2> findByUploadStateNot(int status);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAll(List<EventRecord2> entity);

    @Delete
    void delete(List<EventRecord2> entity);

    @Update
    void update(List<EventRecord2> entity);

    /**
     * Keeps the 10 highest-id rows with uploadState 2 and deletes the other state-2 rows. For
     * example, with state-2 ids 1 to 15, ids 1 to 5 are deleted. Rows in other states are
     * untouched.
     */
    @Query("DELETE FROM item WHERE uploadState = 2 AND id NOT IN(SELECT id FROM item WHERE uploadState = 2 ORDER BY id DESC LIMIT 10)")
    void deleteOldUploaded();
}
