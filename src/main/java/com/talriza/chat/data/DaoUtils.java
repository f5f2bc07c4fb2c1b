package com.talriza.chat.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Schema migration for the greenDAO tables: each table's rows are copied to a temporary table, the
 * tables are dropped and created again through the listener, and the columns both versions share
 * are copied back.
 */
public final class DaoUtils {
    private static final String TAG = "DaoUtils";

    public interface MigrationListener {
        void createAllTables(Database database, boolean ifNotExists);

        void dropAllTables(Database database, boolean ifExists);
    }

    private DaoUtils() {
    }

    @SafeVarargs
    public static void migrate(SQLiteDatabase sqliteDatabase, MigrationListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database database = new StandardDatabase(sqliteDatabase);
        List<String> tempTables = new ArrayList<>();
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(database, daoClass);
            configs.add(config);
            String tempTable = config.tablename.concat("_TEMP");
            tempTables.add(tempTable);
            if (!tableExists(database, config.tablename)) {
                tempTables.set(tempTables.size() - 1, null);
                continue;
            }
            database.execSQL("DROP TABLE IF EXISTS " + tempTable + ";");
            database.execSQL("CREATE TEMPORARY TABLE " + tempTable + " AS SELECT * FROM " + config.tablename + ";");
        }
        listener.dropAllTables(database, true);
        listener.createAllTables(database, false);
        for (int i = 0; i < configs.size(); i++) {
            String tempTable = tempTables.get(i);
            if (tempTable == null) {
                continue;
            }
            DaoConfig config = configs.get(i);
            List<String> tempColumns = getColumns(database, tempTable);
            List<String> columns = new ArrayList<>();
            for (String column : config.allColumns) {
                if (tempColumns.contains(column)) {
                    columns.add("\"" + column + "\"");
                }
            }
            if (!columns.isEmpty()) {
                String joined = TextUtils.join(",", columns);
                database.execSQL("INSERT INTO " + config.tablename + " (" + joined + ") SELECT " + joined + " FROM " + tempTable + ";");
            }
            database.execSQL("DROP TABLE " + tempTable);
        }
        Log.i(TAG, "migrated " + Arrays.toString(daoClasses));
    }

    private static boolean tableExists(Database db, String tableName) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    private static List<String> getColumns(Database db, String tableName) {
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null)) {
            return cursor == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        }
    }
}
