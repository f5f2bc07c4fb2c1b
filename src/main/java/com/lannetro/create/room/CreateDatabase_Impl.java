/*
 * Concrete Room database for one table, MvPostHistory, at schema version 1. createOpenHelper gives
 * a RoomOpenHelper a delegate that creates, drops and validates the table and forwards create,
 * open and destructive-migration events to registered callbacks; the configuration's factory then
 * builds the SQLite helper. clearAllTables empties the table in a transaction and compacts the
 * file, the invalidation tracker watches the table, and the DAO is built lazily and then shared.
 */
package com.lannetro.create.room;

import androidx.room.util.TableInfo;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import com.lannetro.create.mv.history.MvPostHistoryDao;
import com.lannetro.create.mv.history.MvPostHistoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CreateDatabase_Impl extends CreateDatabase {
    /**
     * Created on the first getMvPostDao call; volatile so the unlocked first check sees a fully
     * built DAO.
     */
    private volatile MvPostHistoryDao mvPostDao;

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1; the two strings passed after the delegate are the
        // identity hash and legacy hash that Room compares with the stored one to detect schema
        // changes.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(1) {
                    @Override
                    public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                        // createTime is the only NOT NULL column; id autoincrements as the primary
                        // key.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `MvPostHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mvId` TEXT, `creationId` TEXT, `localPath` TEXT, `createTime` INTEGER NOT NULL)");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // Row 42 holds the schema identity hash, which Room reads on open to check
                        // that the file matches this schema.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '20650e2834696164d1764f9023b97807')");
                    }

                    @Override
                    public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                        _db.execSQL("DROP TABLE IF EXISTS `MvPostHistory`");
                        // Registered callbacks are told after the table is dropped; the callback
                        // list may be null when none were added.
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onDestructiveMigration(_db);
                            }
                        }
                    }

                    @Override
                    protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onCreate(_db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                        // The database is stored before the invalidation tracker is set up and
                        // before callbacks run, so both can rely on it.
                        mDatabase = _db;
                        CreateDatabase_Impl.this.internalInitInvalidationTracker(_db);
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onOpen(_db);
                            }
                        }
                    }

                    @Override
                    public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                        // Removes Room's full-text-search sync triggers before migrations run;
                        // this schema declares no FTS tables.
                        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
                    }


                    @Override
                    protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                        final HashMap<String, TableInfo.Column> _columnsMvPostHistory = new HashMap<String, TableInfo.Column>(5);
                        // Arguments are name, type, not-null, primary-key position, default value
                        // and origin; only id has key position 1.
                        _columnsMvPostHistory.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                        _columnsMvPostHistory.put("mvId", new TableInfo.Column("mvId", "TEXT", false, 0, null, 1));
                        _columnsMvPostHistory.put("creationId", new TableInfo.Column("creationId", "TEXT", false, 0, null, 1));
                        _columnsMvPostHistory.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                        _columnsMvPostHistory.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysMvPostHistory = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesMvPostHistory = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoMvPostHistory = new TableInfo("MvPostHistory", _columnsMvPostHistory, _foreignKeysMvPostHistory, _indicesMvPostHistory);
                        final TableInfo _existingMvPostHistory = TableInfo.read(_db, "MvPostHistory");
                        // Any difference in columns, foreign keys or indices from the table on
                        // disk yields an invalid result carrying both descriptions, and Room then
                        // refuses to open the database.
                        if (!_infoMvPostHistory.equals(_existingMvPostHistory)) {
                            return new RoomOpenHelper.ValidationResult(false, "MvPostHistory(com.lannetro.common.create.mv.bean.MvPostHistory).\n"
                                    + " Expected:\n" + _infoMvPostHistory + "\n"
                                    + " Found:\n" + _existingMvPostHistory);
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }

                    @Override
                    public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                    }
                }, "20650e2834696164d1764f9023b97807", "8ead7d81de6c732b944ba3ca0383e325");
        // The SQLite helper gets the configured file name and uses the RoomOpenHelper as its
        // callback, so the delegate methods above run on create, open and upgrade.
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Rejects main-thread calls unless the database was built to allow main-thread queries.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MvPostHistory`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends, whether or not the delete succeeded; the checkpoint
            // flushes the write-ahead log so VACUUM can shrink the file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped while an outer transaction is
            // still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only MvPostHistory is observed, with no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MvPostHistory");
    }

    @Override
    public MvPostHistoryDao getMvPostDao() {
        if (mvPostDao != null) {
            return mvPostDao;
        } else {
            // The second check under the lock stops two threads from each building a DAO.
            synchronized (this) {
                if (mvPostDao == null) {
                    mvPostDao = new MvPostHistoryDaoImpl(this);
                }
                return mvPostDao;
            }
        }
    }
}
