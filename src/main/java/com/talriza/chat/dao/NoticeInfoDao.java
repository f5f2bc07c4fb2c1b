/*
 * Maps NoticeInfo objects to rows of the SQLite table "notices" through greenDAO's AbstractDao,
 * keyed by messageId. The Properties ordinals fix one column order that createTable, both
 * bindValues variants and both readEntity variants share: a property with ordinal n is bound at
 * statement index n+1 and read from cursor column offset+n. The notice type and the video info
 * pass through the two converter fields on the way in and out. The boolean read flag is stored as
 * 0 or 1.
 */
package com.talriza.chat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talriza.chat.data.bean.NoticeInfo;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "notices".
 */
public class NoticeInfoDao extends org.greenrobot.greendao.AbstractDao<NoticeInfo, Long> {

    /**
     * Must match the literal table name in createTable and dropTable, which spell it out instead
     * of using this constant.
     */
    public static final String TABLENAME = "notices";

    /**
     * Properties of entity NoticeInfo.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {

        public static final Property avatarUrl = new Property(0, String.class, "avatarUrl", false, "AVATAR_URL");

        public static final Property createTime = new Property(1, long.class, "createTime", false, "CREATE_TIME");

        /**
         * The only property marked as primary key; its column _ID sits at ordinal 2, which is why
         * readKey reads offset + 2 rather than the first column.
         */
        public static final Property messageId = new Property(2, long.class, "messageId", true, "_ID");

        public static final Property title = new Property(3, String.class, "title", false, "TITLE");

        public static final Property type = new Property(4, String.class, "type", false, "TYPE");

        public static final Property userName = new Property(5, String.class, "userName", false, "USER_NAME");

        public static final Property userId = new Property(6, String.class, "userId", false, "USER_ID");

        public static final Property accountId = new Property(7, String.class, "accountId", false, "ACCOUNT_ID");

        public static final Property userSex = new Property(8, String.class, "userSex", false, "USER_SEX");

        /**
         * The videoInfo property lives in the column NOTICE_BODY, as text produced by
         * videoInfoConverter.
         */
        public static final Property videoInfo = new Property(9, String.class, "videoInfo", false, "NOTICE_BODY");

        /**
         * Stored in an INTEGER NOT NULL column as 1 for true and 0 for false.
         */
        public static final Property readFlag = new Property(10, boolean.class, "readFlag", false, "READ_FLAG");

        /**
         * The replyComment property is kept in the integer column AT.
         */
        public static final Property replyComment = new Property(11, int.class, "replyComment", false, "AT");
    }

    /**
     * Turns NoticeType values into the TEXT stored in TYPE and back; both bindValues and both
     * readEntity methods use it, so changing it changes how existing rows are read.
     */
    private final NoticeInfo.NoticeTypeConverter typeConverter = new NoticeInfo.NoticeTypeConverter();

    /**
     * Serialises VideoInfo to the TEXT in NOTICE_BODY and parses it back, shared by all bind and
     * read paths.
     */
    private final NoticeInfo.VideoInfoConverter videoInfoConverter = new NoticeInfo.VideoInfoConverter();

    public NoticeInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "notices" (...), so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _ID is declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid; that is what
        // lets updateKeyAfterInsert copy the insert's row id into messageId.
        db.execSQL("CREATE TABLE " + constraint + "\"notices\" (" +
                "\"AVATAR_URL\" TEXT," + // 0: avatarUrl
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 1: createTime
                "\"_ID\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 2: messageId
                "\"TITLE\" TEXT," + // 3: title
                "\"TYPE\" TEXT," + // 4: type
                "\"USER_NAME\" TEXT," + // 5: userName
                "\"USER_ID\" TEXT," + // 6: userId
                "\"ACCOUNT_ID\" TEXT," + // 7: accountId
                "\"USER_SEX\" TEXT," + // 8: userSex
                "\"NOTICE_BODY\" TEXT," + // 9: videoInfo
                "\"READ_FLAG\" INTEGER NOT NULL ," + // 10: readFlag
                "\"AT\" INTEGER NOT NULL );"); // 11: replyComment
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"notices\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoticeInfo entity) {
        // Clearing resets every parameter to NULL, so a nullable field skipped below is stored as
        // NULL instead of keeping a value bound for an earlier entity.
        stmt.clearBindings();

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(1, avatarUrl);
        }
        // Statement indexes are one-based: createTime has ordinal 1 and binds at index 2,
        // messageId with ordinal 2 at index 3.
        stmt.bindLong(2, entity.getCreateTime());
        stmt.bindLong(3, entity.getMessageId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        NoticeInfo.NoticeType type = entity.getType();
        if (type != null) {
            // The converter's text for the type goes to index 5; a null type leaves TYPE as NULL.
            stmt.bindString(5, typeConverter.convertToDatabaseValue(type));
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(6, userName);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }

        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(8, accountId);
        }

        String userSex = entity.getUserSex();
        if (userSex != null) {
            stmt.bindString(9, userSex);
        }

        NoticeInfo.VideoInfo videoInfo = entity.getVideoInfo();
        if (videoInfo != null) {
            stmt.bindString(10, videoInfoConverter.convertToDatabaseValue(videoInfo));
        }
        // READ_FLAG is NOT NULL, so the boolean is always bound, true as 1 and false as 0.
        stmt.bindLong(11, entity.getReadFlag() ? 1L : 0L);
        stmt.bindLong(12, entity.getReplyComment());
    }

    /**
     * Same bindings as the DatabaseStatement variant, for a raw Android SQLiteStatement; the two
     * must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoticeInfo entity) {
        stmt.clearBindings();

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(1, avatarUrl);
        }
        stmt.bindLong(2, entity.getCreateTime());
        stmt.bindLong(3, entity.getMessageId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        NoticeInfo.NoticeType type = entity.getType();
        if (type != null) {
            stmt.bindString(5, typeConverter.convertToDatabaseValue(type));
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(6, userName);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }

        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(8, accountId);
        }

        String userSex = entity.getUserSex();
        if (userSex != null) {
            stmt.bindString(9, userSex);
        }

        NoticeInfo.VideoInfo videoInfo = entity.getVideoInfo();
        if (videoInfo != null) {
            stmt.bindString(10, videoInfoConverter.convertToDatabaseValue(videoInfo));
        }
        stmt.bindLong(11, entity.getReadFlag() ? 1L : 0L);
        stmt.bindLong(12, entity.getReplyComment());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the third column of this entity's block: with offset 0 it is cursor column 2,
        // with offset 5 column 7.
        return cursor.getLong(offset + 2);
    }

    /**
     * 注意属性读取顺序
     */
    @Override
    public NoticeInfo readEntity(Cursor cursor, int offset) {
        // Columns are read in ordinal order and passed positionally to the NoticeInfo constructor,
        // so its parameter order must match; nullable columns become null via isNull, while NOT
        // NULL ones are read directly.
        NoticeInfo entity = new NoticeInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // avatarUrl
                cursor.getLong(offset + 1), // createTime
                cursor.getLong(offset + 2), // messageId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
                cursor.isNull(offset + 4) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 4)), // type
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // accountId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userSex
                cursor.isNull(offset + 9) ? null : videoInfoConverter.convertToEntityProperty(cursor.getString(offset + 9)), // videoinfo
                cursor.getShort(offset + 10) != 0, // readFlag
                cursor.getInt(offset + 11) // replyComment
        );
        return entity;
    }

    /**
     * Receives the row id SQLite assigned to the inserted row, which equals _ID, writes it into
     * the entity and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(NoticeInfo entity, long messageId) {
        entity.setMessageId(messageId);
        return messageId;
    }

    @Override
    public Long getKey(NoticeInfo entity) {
        if (entity != null) {
            return entity.getMessageId();
        } else {
            return null;
        }
    }


    @Override
    public void readEntity(Cursor cursor, NoticeInfo entity, int offset) {
        // Refills an existing entity in place from the same columns as the constructor form;
        // readFlag comes back true for any nonzero stored value.
        entity.setAvatarUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreateTime(cursor.getLong(offset + 1));
        entity.setMessageId(cursor.getLong(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccountId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserSex(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVideoInfo(cursor.isNull(offset + 9) ? null : videoInfoConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setReadFlag(cursor.getShort(offset + 10) != 0);
        entity.setReplyComment(cursor.getInt(offset + 11));
    }

    @Override
    public boolean hasKey(NoticeInfo entity) {
        // Any non-null entity counts as keyed, with no check of the messageId value, so an entity
        // whose messageId is 0 is also treated as having a key.
        return entity != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows this DAO to update existing rows, not only insert them.
        return true;
    }

}
