/*
 * Stores SuggestionUserinfo objects in the SQLite table "suggestionuser" via greenDAO's
 * AbstractDao, with the id column as primary key in the first position. One column order, fixed by
 * the Properties ordinals, is shared by createTable, the two bindValues methods and the two
 * readEntity methods: ordinal n binds at statement index n+1 and reads from cursor column
 * offset+n. Text fields that are null are left unbound and so stored as NULL, while every integer
 * column is NOT NULL and always bound. No value converters are involved.
 */
package com.talriza.chat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.talriza.chat.data.bean.SuggestionUserinfo;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "suggestionuser".
 */
public class SuggestionUserinfoDao extends org.greenrobot.greendao.AbstractDao<SuggestionUserinfo, Long> {

    /**
     * Must match the literal table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "suggestionuser";

    /**
     * Properties of entity SuggestionUserinfo.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {

        /**
         * Primary key at ordinal 0, so readKey reads offset + 0; property names here are
         * capitalised while the column names are lowercase.
         */
        public static final Property id = new Property(0, long.class, "Id", true, "id");

        /**
         * The property UseId is stored in the column userid.
         */
        public static final Property useId = new Property(1, String.class, "UseId", false, "userid");

        public static final Property name = new Property(2, String.class, "Name", false, "name");

        public static final Property userType = new Property(3, int.class, "UserType", false, "usertype");

        public static final Property sex = new Property(4, String.class, "sex", false, "sex");

        public static final Property recommendType = new Property(5, int.class, "RecommendType", false, "recommendtype");

        public static final Property followingNum = new Property(6, int.class, "FollowingNum", false, "followingnum");

        public static final Property followerNum = new Property(7, int.class, "FollowerNum", false, "followernum");

        public static final Property publishedPassedNum = new Property(8, int.class, "PublishedPassedNum", false, "publishedpassednum");

        public static final Property avatarUrl = new Property(9, String.class, "AvatarUrl", false, "avatarurl");

        public static final Property followStatus = new Property(10, int.class, "FollowStatus", false, "followstatus");
    }

    public SuggestionUserinfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // id is INTEGER PRIMARY KEY, so in SQLite it is the rowid, which lets updateKeyAfterInsert
        // write the row id straight back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"suggestionuser\" (" +
                "\"id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: Id
                "\"userid\" TEXT," + // 1: UseId
                "\"name\" TEXT," + // 2: Name
                "\"usertype\" INTEGER NOT NULL ," + // 3: UserType
                "\"sex\" TEXT," + // 4: sex
                "\"recommendtype\" INTEGER NOT NULL ," + // 5: RecommendType
                "\"followingnum\" INTEGER NOT NULL ," + // 6: FollowingNum
                "\"followernum\" INTEGER NOT NULL ," + // 7: FollowerNum
                "\"publishedpassednum\" INTEGER NOT NULL ," + // 8: PublishedPassedNum
                "\"avatarurl\" TEXT," + // 9: AvatarUrl
                "\"followstatus\" INTEGER NOT NULL );"); // 10: FollowStatus
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"suggestionuser\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SuggestionUserinfo entity) {
        // Resets all parameters to NULL so that skipped null strings do not inherit values bound
        // for a previous entity.
        stmt.clearBindings();
        // id is always bound explicitly at index 1, so the row takes the entity's id instead of
        // one SQLite would choose.
        stmt.bindLong(1, entity.getId());

        String UseId = entity.getUseId();
        if (UseId != null) {
            stmt.bindString(2, UseId);
        }

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(3, Name);
        }
        // Int fields are widened to long for binding; usertype has ordinal 3 and therefore index
        // 4.
        stmt.bindLong(4, entity.getUserType());

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(5, sex);
        }
        stmt.bindLong(6, entity.getRecommendType());
        stmt.bindLong(7, entity.getFollowingNum());
        stmt.bindLong(8, entity.getFollowerNum());
        stmt.bindLong(9, entity.getPublishedPassedNum());

        String AvatarUrl = entity.getAvatarUrl();
        if (AvatarUrl != null) {
            stmt.bindString(10, AvatarUrl);
        }
        // followstatus, ordinal 10, is the last parameter at index 11.
        stmt.bindLong(11, entity.getFollowStatus());
    }

    /**
     * Mirrors the DatabaseStatement variant for a raw Android SQLiteStatement; both must keep the
     * same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SuggestionUserinfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String UseId = entity.getUseId();
        if (UseId != null) {
            stmt.bindString(2, UseId);
        }

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(3, Name);
        }
        stmt.bindLong(4, entity.getUserType());

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(5, sex);
        }
        stmt.bindLong(6, entity.getRecommendType());
        stmt.bindLong(7, entity.getFollowingNum());
        stmt.bindLong(8, entity.getFollowerNum());
        stmt.bindLong(9, entity.getPublishedPassedNum());

        String AvatarUrl = entity.getAvatarUrl();
        if (AvatarUrl != null) {
            stmt.bindString(10, AvatarUrl);
        }
        stmt.bindLong(11, entity.getFollowStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, for example cursor column 3 when
        // offset is 3.
        return cursor.getLong(offset + 0);
    }

    /**
     * 注意属性读取顺序
     */
    @Override
    public SuggestionUserinfo readEntity(Cursor cursor, int offset) {
        // Values are read in ordinal order and handed positionally to the SuggestionUserinfo
        // constructor, so its parameter order must match; only the text columns are checked with
        // isNull.
        SuggestionUserinfo item = new SuggestionUserinfo( //
                cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UseId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Name
                cursor.getInt(offset + 3), // UserType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sex
                cursor.getInt(offset + 5), // RecommendType
                cursor.getInt(offset + 6), // FollowingNum
                cursor.getInt(offset + 7), // FollowerNum
                cursor.getInt(offset + 8), // PublishedPassedNum
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // AvatarUrl
                cursor.getInt(offset + 10) // FollowStatus
        );
        return item;
    }

    /**
     * Copies the row id returned by the insert into the entity's id and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(SuggestionUserinfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SuggestionUserinfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }


    @Override
    public void readEntity(Cursor cursor, SuggestionUserinfo entity, int offset) {
        // Overwrites every field of an existing entity from the same columns as the constructor
        // form.
        entity.setId(cursor.getLong(offset + 0));
        entity.setUseId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserType(cursor.getInt(offset + 3));
        entity.setSex(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecommendType(cursor.getInt(offset + 5));
        entity.setFollowingNum(cursor.getInt(offset + 6));
        entity.setFollowerNum(cursor.getInt(offset + 7));
        entity.setPublishedPassedNum(cursor.getInt(offset + 8));
        entity.setAvatarUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFollowStatus(cursor.getInt(offset + 10));
    }

    @Override
    public boolean hasKey(SuggestionUserinfo entity) {
        // Besides a non-null entity, this also requires getId() to return non-null, so an entity
        // with no id is reported as having no key.
        return entity != null && entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Permits updates of existing rows through this DAO.
        return true;
    }

}
