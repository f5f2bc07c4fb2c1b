/*
 * Maps VersionBean to the "version" table. createTable and dropTable hold the DDL, the two
 * bindValues methods write columns 1 to 5 in Properties order, and readEntity turns a cursor row
 * back into a bean. VersionBean is built from JSON rather than through setters, so reading goes
 * through a Gson round trip and refreshing an existing bean in place is refused. The version code
 * is both the primary key and the row id.
 */
package com.talriza.chat.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.peldelin.version.VersionBean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * DAO for table "version": one row per published version, keyed by its version code.
 */
public class VersionBeanDao extends AbstractDao<VersionBean, Long> {

    public static final String TABLENAME = "version";

    public static class Properties {
        /**
         * The version code is also the _id primary key, so a plain insert of a second row with the
         * same code fails; insertOrReplace replaces the row instead.
         */
        public static final Property VersionCode = new Property(0, long.class, "versionCode", true, "_id");
        public static final Property PublishVersion = new Property(1, String.class, "publishVersion", false, "PUBLISH_VERSION");
        public static final Property UpdateDesc = new Property(2, String.class, "updateDesc", false, "UPDATE_DESC");
        public static final Property UpdateType = new Property(3, int.class, "updateType", false, "UPDATE_TYPE");
        public static final Property DownloadUrl = new Property(4, String.class, "downloadUrl", false, "DOWNLOAD_URL");
    }

    public VersionBeanDao(DaoConfig config) {
        super(config);
    }

    public VersionBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Properties ordinals and the offsets used in bindValues
        // and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"version\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," +
                "\"PUBLISH_VERSION\" TEXT," +
                "\"UPDATE_DESC\" TEXT," +
                "\"UPDATE_TYPE\" INTEGER NOT NULL," +
                "\"DOWNLOAD_URL\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"version\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VersionBean entity) {
        // clearBindings leaves every index unbound, and bindText skips null text, so a null field
        // is stored as NULL. Bind indexes are 1-based, one above the Properties ordinal.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getVersionCode());
        bindText(stmt, 2, entity.getPublishVersion());
        bindText(stmt, 3, entity.getUpdateDesc());
        stmt.bindLong(4, entity.getUpdateType());
        bindText(stmt, 5, entity.getDownloadUrl());
    }

    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VersionBean entity) {
        // This SQLiteStatement variant binds the same five columns in the same way, so both paths
        // store identical rows.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getVersionCode());
        if (entity.getPublishVersion() != null) {
            stmt.bindString(2, entity.getPublishVersion());
        }
        if (entity.getUpdateDesc() != null) {
            stmt.bindString(3, entity.getUpdateDesc());
        }
        stmt.bindLong(4, entity.getUpdateType());
        if (entity.getDownloadUrl() != null) {
            stmt.bindString(5, entity.getDownloadUrl());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, read at the offset itself.
        return cursor.getLong(offset);
    }

    @Override
    public VersionBean readEntity(Cursor cursor, int offset) {
        // The bean has no setters; it is filled through its JSON field names.
        JsonObject json = new JsonObject();
        // Example: the row (42, "a", NULL, 1, "b") becomes {latestVersionCode: 42, versionName:
        // "a", description: null, updateType: 1, downloadUrl: "b"}. Gson ignores keys it cannot
        // match, so a key that no longer matches a bean field silently leaves that field at its
        // default.
        json.addProperty("latestVersionCode", cursor.getLong(offset));
        // The isNull checks turn SQL NULL into a JSON null instead of reading it as text.
        json.addProperty("versionName", (cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)));
        json.addProperty("description", (cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)));
        // UPDATE_TYPE is NOT NULL, so it is read without a null check.
        json.addProperty("updateType", cursor.getInt(offset + 3));
        json.addProperty("downloadUrl", (cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)));
        // A new Gson instance is created for every row read.
        return new Gson().fromJson(json, VersionBean.class);
    }

    /** The bean cannot be changed in place, so rows are read through readEntity(cursor, offset). */
    @Override
    public void readEntity(Cursor cursor, VersionBean entity, int offset) {
        throw new UnsupportedOperationException("VersionBean is immutable");
    }

    @Override
    protected final Long updateKeyAfterInsert(VersionBean entity, long rowId) {
        // SQLite makes an INTEGER PRIMARY KEY an alias of the rowid, so the returned row id equals
        // the version code. The bean itself is not changed.
        return rowId;
    }

    @Override
    public Long getKey(VersionBean entity) {
        // Boxes the primitive version code; a null entity gives a null key.
        return entity != null ? entity.getVersionCode() : null;
    }

    @Override
    public boolean hasKey(VersionBean entity) {
        // Any non-null bean counts as having a key, because the version code is a primitive that
        // always holds a value, including 0.
        return entity != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return false;
    }
}
