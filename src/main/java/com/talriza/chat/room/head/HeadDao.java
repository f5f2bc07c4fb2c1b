/*
 * Room DAO over the head table with the three operations HeadCache needs: insert returning the new
 * row id, a fetch by id, and an id lookup by content hash.
 */
package com.talriza.chat.room.head;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.talriza.chat.room.head.table.Head;

@Dao
public interface HeadDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(Head head);

    @Query("SELECT * FROM head WHERE _id = :id ")
    Head getById(long id);

    @Query("SELECT _id FROM head WHERE md5 = :md5")
    long getIdByMd5(String md5);
}
