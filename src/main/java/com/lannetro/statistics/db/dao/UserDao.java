package com.lannetro.statistics.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lannetro.statistics.db.entity.AccountRecord;

import java.util.List;

/**
 * Room DAO for the user table. findByKey returns only the row with the highest id for that userId,
 * or null when none matches. findByStatus uses != so it returns every row in any other state.
 * clearAll only touches rows with uploadState 2 and keeps the 10 with the largest ids. For
 * example, with 15 such rows, the 5 lowest ids are deleted.
 */
@Dao
public abstract class UserDao implements RecordDao {

    /**
     * 查询所有的用户
     *
     * @return : List<AccountRecord>
     */
    @Override
    @Query("SELECT * FROM user")
    public abstract List<AccountRecord> findAll();

    /**
     * 查询 user 表中状态不等于 status 的记录
     *
     * @param status : 数据库中状态
     * @return : List<AccountRecord>
     */
    @Override
    @Query("SELECT * FROM user WHERE uploadState != :status")
    public abstract List<AccountRecord> findByStatus(int status);

    /**
     * 根据userId查询
     *
     * @param userId : 用户id
     * @return : AccountRecord
     */
    @Override
    @Query("SELECT * FROM user WHERE userId = :userId ORDER BY id DESC LIMIT 1")
    public abstract AccountRecord findByKey(String userId);

    /**
     * 插入user表记录
     *
     * @param accounts : 插入数据库中的用户记录集合
     * @return : void
     */
    @Override
    @Insert(onConflict = OnConflictStrategy.ABORT)
    public abstract void insertAll(List<AccountRecord> accounts);

    /**
     * 更新user表中的记录
     *
     * @param accounts : 更改数据库中的用户记录集合
     * @return : void
     */
    @Override
    @Update(onConflict = OnConflictStrategy.ABORT)
    public abstract void update(List<AccountRecord> accounts);

    /**
     * 根据userId删除记录
     *
     * @param userId : 用户id
     * @return : void
     */
    @Override
    @Query("DELETE FROM user WHERE userId = :userId")
    public abstract void deleteByKey(String userId);

    /**
     * 删除 uploadState 为 2 的记录，只保留最新的 10 条
     *
     * @return : void
     */
    @Override
    @Query("DELETE FROM user WHERE uploadState = 2 AND id NOT IN(SELECT id FROM user WHERE uploadState = 2 ORDER BY id DESC LIMIT 10)")
    public abstract void deleteUploaded();
}
