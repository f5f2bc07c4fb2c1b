/*
 * Keeps records queued in the SQLite table data_to_send, which callers add one at a time, read
 * back in batches by type and then delete by id. The constructor opens a writable database and
 * creates the tables when ListUtils.shouldInitTables says so. All methods share the one database
 * handle. If opening failed, or after closeDB, that handle is null and every method does nothing;
 * queryByType then returns an empty list.
 */
package com.netease.mam.agent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.netease.mam.agent.util.DebugLogger;
import com.netease.mam.agent.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class DataStore {
    /**
     * Each insert makes at most this many attempts, and every exception thrown by an attempt
     * counts as one attempt.
     */
    private static final int MAX_RETRY_COUNT = 4;

    private SQLiteDatabase database;

    public DataStore(Context context) {
        DBHelper helper = new DBHelper(context);


        // An SQLiteException here is logged and swallowed, so the object is still built but stays
        // disabled, with database left null.
        try {
            database = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            DebugLogger.debug("getWriteDabase failed: " + e.getMessage());
        }

        // Warning: create function should be called after getting database!!!
        if (database != null) {
            createTablesIfNeeded();
        }
    }

    private void createTablesIfNeeded() {

        // prepareTables and createTables share one transaction, so either both are committed or
        // both roll back. If either throws, endTransaction in the finally block rolls back and the
        // exception leaves the constructor.
        if (ListUtils.shouldInitTables()) {
            try {
                database.beginTransaction();
                DBSchema.prepareTables(database);
                DBSchema.createTables(database);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    public void insert(StoredData data) {


        if (database != null) {
            boolean inserted = false;
            int retryCount = 0;
            // Each attempt runs in its own transaction, and the finally block ends it whether the
            // attempt committed or failed. For example, three failures followed by a success leave
            // retryCount at 3 and inserted true; four failures end the loop with inserted false.
            while (retryCount < MAX_RETRY_COUNT) {
                database.beginTransaction();
                try {
                    // Values are positional: null for the first column, then type and content, so
                    // the column order of data_to_send must match.
                    database.execSQL("INSERT INTO data_to_send VALUES(null, ?, ?)",
                            new Object[]{
                                    data.getType(), data.getContent()
                            });
                    database.setTransactionSuccessful();
                    inserted = true;
                    break;
                } catch (Exception e) {
                    retryCount++;

                } finally {
                    database.endTransaction();

                }
            }
            // When every attempt failed, the record is not stored, and the calling thread pauses
            // 200 ms before returning without reporting an error.
            if (!inserted) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // ignored
                }
            }
        }
    }

    public void closeDB() {
        if (database != null) {
            database.close();
        }
        // Clearing the field makes every later call a no-op instead of touching a closed database.
        database = null;
    }

    /**
     * Returns at most number rows of the given type, in whatever order SQLite yields them. The
     * result is never null.
     */
    public List<StoredData> queryByType(String type, int number) {

        List<StoredData> result = new ArrayList<StoredData>();

        if (database != null) {
            // number is put straight into the LIMIT clause while type is bound as a parameter; for
            // example, number 50 yields "limit 50".
            String query = "SELECT * FROM data_to_send where data_type=? limit " + number;
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(type)});
            boolean hasData = false;
            try {
                // An exception from moveToFirst is treated as no rows; the cursor is still closed
                // below.
                hasData = cursor.moveToFirst();
            } catch (Exception e) {
                // ignore
            }
            if (hasData) {
                // Column positions are looked up by name once, before the loop, and reused for
                // every row.
                int idIndex = cursor.getColumnIndex("_id");
                int typeIndex = cursor.getColumnIndex("data_type");
                int dataIndex = cursor.getColumnIndex("data_content");
                do {
                    StoredData data = new StoredData();
                    data.setId(cursor.getInt(idIndex));
                    data.setType(cursor.getString(typeIndex));
                    data.setContent(cursor.getString(dataIndex));
                    result.add(data);
                } while (cursor.moveToNext());
            }

            // The rows are copied into StoredData objects first, so the returned list does not
            // depend on the cursor after it is closed.
            cursor.close();
        }

        return result;
    }

    /**
     * ids is placed verbatim inside IN (...), so it must be a comma-separated id list; for
     * example, "3,7,9" deletes rows 3, 7 and 9.
     */
    public void deleteByIds(String ids) {

        if (database != null) {
            database.beginTransaction();
            try {
                // If execSQL throws, the transaction ends without being marked successful, so it
                // rolls back and the exception reaches the caller.
                database.execSQL("DELETE FROM data_to_send where _id in (" + ids + ");");
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }
}
