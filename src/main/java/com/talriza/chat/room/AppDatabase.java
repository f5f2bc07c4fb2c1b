/*
 * Room database type exposing one DAO for each stored area: header records, video likes, operation
 * messages, domain entries and events; it is built by Room.databaseBuilder in AppDatabaseHolder.
 */
package com.talriza.chat.room;

import androidx.room.RoomDatabase;

import com.talriza.chat.net.dns.database.IDomainEntityDao;
import com.talriza.chat.room.event.EventDao;
import com.talriza.chat.room.head.HeadDao;
import com.talriza.chat.room.message.OperationMsgDao;
import com.talriza.chat.room.video.VideoLikeDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract HeadDao headDao();

    public abstract VideoLikeDao videoLikeDao();

    public abstract OperationMsgDao operationMsgDao();

    public abstract IDomainEntityDao domainEntityDao();

    public abstract EventDao eventDao();
}
