package com.lannetro.create.room;

import androidx.room.b.f_2;
import androidx.room.h_2;
import androidx.room.k;
import androidx.room.m;

import com.lannetro.create.mv.history.MvPostHistoryDao;
import com.lannetro.create.mv.history.MvPostHistoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CreateDatabase_Impl extends CreateDatabase {
    private volatile MvPostHistoryDao mvPostDao;

    @Override
    protected androidx.k.a.c_2 b(androidx.room.a_2 configuration) {
        // Schema version 1; raising it without a migration makes Room fall back to its destructive
        // path or fail to open.
        m openHelper = new m(configuration,
                new m.a_2(1) {
                    @Override
                    public void b(androidx.k.a.b_2 _db) {
                        // Only createTime is NOT NULL; the other text columns accept null.
                        _db.c("CREATE TABLE IF NOT EXISTS `MvPostHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mvId` TEXT, `creationId` TEXT, `localPath` TEXT, `createTime` INTEGER NOT NULL)");
                        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // The stored identity hash must equal the hash passed to the helper below,
                        // or Room rejects the file on open.
                        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '20650e2834696164d1764f9023b97807')");
                    }

                    @Override
                    public void a(androidx.k.a.b_2 _db) {
                        // Drops user data; every registered callback is then told the tables were
                        // destroyed.
                        _db.c("DROP TABLE IF EXISTS `MvPostHistory`");
                        if (CreateDatabase_Impl.this.c != null) {
                            for (int _i = 0, _size = CreateDatabase_Impl.this.c.size(); _i < _size; _i++) {
                                ((k.b_2) CreateDatabase_Impl.this.c.get(_i)).c(_db);
                            }
                        }
                    }

                    @Override
                    protected void d(androidx.k.a.b_2 _db) {
                        if (CreateDatabase_Impl.this.c != null) {
                            for (int _i = 0, _size = CreateDatabase_Impl.this.c.size(); _i < _size; _i++) {
                                ((k.b_2) CreateDatabase_Impl.this.c.get(_i)).a(_db);
                            }
                        }
                    }

                    @Override
                    public void c(androidx.k.a.b_2 _db) {
                        // The database must be stored before the parent hook and callbacks run,
                        // since they may query through it.
                        CreateDatabase_Impl.this.a = _db;
                        CreateDatabase_Impl.this.a(_db);
                        if (CreateDatabase_Impl.this.c != null) {
                            for (int _i = 0, _size = CreateDatabase_Impl.this.c.size(); _i < _size; _i++) {
                                ((k.b_2) CreateDatabase_Impl.this.c.get(_i)).b(_db);
                            }
                        }
                    }

                    @Override
                    public void g(androidx.k.a.b_2 _db) {
                        androidx.room.b.c_2.a(_db);
                    }


                    @Override
                    protected m.b_2 f(androidx.k.a.b_2 _db) {
                        // Expected layout used to validate an existing file; flags and primary-key
                        // positions must mirror the CREATE statement above.
                        final HashMap<String, f_2.a_2> _columnsMvPostHistory = new HashMap<String, f_2.a_2>(5);
                        _columnsMvPostHistory.put("id", new f_2.a_2("id", "INTEGER", false, 1, null, 1));
                        _columnsMvPostHistory.put("mvId", new f_2.a_2("mvId", "TEXT", false, 0, null, 1));
                        _columnsMvPostHistory.put("creationId", new f_2.a_2("creationId", "TEXT", false, 0, null, 1));
                        _columnsMvPostHistory.put("localPath", new f_2.a_2("localPath", "TEXT", false, 0, null, 1));
                        _columnsMvPostHistory.put("createTime", new f_2.a_2("createTime", "INTEGER", true, 0, null, 1));
                        final HashSet<f_2.b_2> _foreignKeysMvPostHistory = new HashSet<f_2.b_2>(0);
                        final HashSet<f_2.d_2> _indicesMvPostHistory = new HashSet<f_2.d_2>(0);
                        final f_2 _infoMvPostHistory = new f_2("MvPostHistory", _columnsMvPostHistory, _foreignKeysMvPostHistory, _indicesMvPostHistory);
                        final f_2 _existingMvPostHistory = f_2.a(_db, "MvPostHistory");
                        // A mismatch returns a failure carrying both layouts instead of opening a
                        // database with the wrong shape.
                        if (!_infoMvPostHistory.equals(_existingMvPostHistory)) {
                            return new m.b_2(false, "MvPostHistory(com.lannetro.common.create.mv.bean.MvPostHistory).\n"
                                    + " Expected:\n" + _infoMvPostHistory + "\n"
                                    + " Found:\n" + _existingMvPostHistory);
                        }
                        return new m.b_2(true, null);
                    }

                    @Override
                    public void h(androidx.k.a.b_2 _db) {
                    }
                }, "20650e2834696164d1764f9023b97807", "8ead7d81de6c732b944ba3ca0383e325");
        // Combines the configured context and name with the open helper into the SQLite
        // configuration.
        final androidx.k.a.c_2.b_2 _sqliteConfig = androidx.k.a.c_2.b_2.a(configuration.b)
                .a(configuration.c).a(openHelper).a();
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    protected h_2 c() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new h_2(this, _shadowTablesMap, _viewTables, "MvPostHistory");
    }

    @Override
    public MvPostHistoryDao getMvPostDao() {
        // Double-checked lazy creation; the volatile field ensures other threads see a fully built
        // DAO.
        if (mvPostDao != null) {
            return mvPostDao;
        } else {
            synchronized (this) {
                if (mvPostDao == null) {
                    mvPostDao = new MvPostHistoryDaoImpl(this);
                }
                return mvPostDao;
            }
        }
    }
}
