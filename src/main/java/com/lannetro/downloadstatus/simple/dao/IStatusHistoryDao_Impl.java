/*
 * Maps StatusHistory objects to and from rows of the StatusHistory table through one RoomDatabase.
 * Writes go through three statement adapters built once in the constructor: insert-or-replace of
 * all nineteen columns, delete by id, and a full-row update keyed by id. Each write runs inside
 * its own transaction, so a failure leaves no partial change. Reads acquire a pooled
 * RoomSQLiteQuery, bind their arguments, run it and copy each cursor row into a new StatusHistory
 * by column name. Methods returning Completable or Single do all their work on subscription, while
 * the plain methods run at once on the calling thread after an assertNotMainThread check.
 */
package com.lannetro.downloadstatus.simple.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All fields are final and set in the constructor. Each method otherwise works only with its own
 * local statement and cursor, so no state is carried from one call to the next.
 */
public final class IStatusHistoryDao_Impl implements IStatusHistoryDao {
  /**
   * The database every statement runs against; it opens and closes the transaction around each
   * write and performs the thread check before each blocking call.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement; insertAll, insert and insertSyn all write through it.
   */
  private final EntityInsertionAdapter<StatusHistory> __insertionAdapterOfStatusHistory;

  /**
   * Holds the delete-by-id statement that both delete overloads use.
   */
  private final EntityDeletionOrUpdateAdapter<StatusHistory> __deletionAdapterOfStatusHistory;

  /**
   * Holds the full-row update keyed by id, used by update and updateASyn.
   */
  private final EntityDeletionOrUpdateAdapter<StatusHistory> __updateAdapterOfStatusHistory;

  /**
   * Builds the three write adapters against the given database. Read methods do not use these
   * fields; each one creates its own statement per call.
   */
  public IStatusHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each anonymous subclass supplies only the SQL text and the way one object is bound to it.
    // The base adapter acquires the compiled statement, executes it and releases it.
    this.__insertionAdapterOfStatusHistory = new EntityInsertionAdapter<StatusHistory>(__db) {
      @Override
      public String createQuery() {
        // The column list and placeholder order must stay in step with bind below: placeholder 1
        // is id and 19 is downloadStatus. Under OR REPLACE, a row that collides with an existing
        // one on a uniqueness constraint deletes the old row and inserts this one instead of
        // failing. Inserting an object whose key is already stored therefore overwrites every
        // column of that row rather than raising an error.
        return "INSERT OR REPLACE INTO `StatusHistory` (`id`,`md5`,`original_url`,`source_path`,`local_path`,`file_size`,`icon_path`,`source_type`,`media_type`,`mime_type`,`user_avatar`,`user_name`,`create_time`,`c_time`,`photo_group`,`height`,`width`,`duration`,`downloadStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 through 19 from the object's getters, in column-list order, on every
      // call. Nothing depends on what an earlier row in a batch left bound, because every index is
      // set again each time.
      @Override
      public void bind(SupportSQLiteStatement statement, StatusHistory value) {
        // id is a nullable Long, so a missing id is bound as SQL NULL. Passing the null straight
        // to bindLong would unbox it and throw a NullPointerException.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        // Every String column follows the same pattern: a null getter result becomes SQL NULL and
        // any other value is bound as text.
        if (value.getMd5() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getMd5());
        }
        if (value.getOriginalUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getOriginalUrl());
        }
        if (value.getSourcePath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getSourcePath());
        }
        if (value.getLocalPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getLocalPath());
        }
        // file_size comes from a primitive getter, so it is always bound as a number and this
        // adapter never writes NULL into that column.
        statement.bindLong(6, value.getFileSize());
        if (value.getIconPath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getIconPath());
        }
        // source_type and media_type are primitive ints widened to long for bindLong. A source
        // type of 2, for example, is stored as the integer 2.
        statement.bindLong(8, value.getSourceType());
        statement.bindLong(9, value.getMediaType());
        if (value.getMimeType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getMimeType());
        }
        if (value.getUserAvatar() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getUserAvatar());
        }
        if (value.getUserName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getUserName());
        }
        // create_time and c_time are both primitives and are always bound. The read methods later
        // fetch create_time as a long but c_time as an int.
        statement.bindLong(13, value.getCreateTime());
        statement.bindLong(14, value.getCTime());
        if (value.getPhotoGroup() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getPhotoGroup());
        }
        // height, width, duration and downloadStatus are primitives too. After a write through
        // this adapter, downloadStatus therefore always holds a number, which matters for the !=
        // filters in queryPendingCountByType.
        statement.bindLong(16, value.getHeight());
        statement.bindLong(17, value.getWidth());
        statement.bindLong(18, value.getDuration());
        statement.bindLong(19, value.getDownloadStatus());
      }
    };
    // Deletes by key alone. Every field other than id is ignored, so a stale object that carries
    // the right id still removes the current row.
    this.__deletionAdapterOfStatusHistory = new EntityDeletionOrUpdateAdapter<StatusHistory>(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is the key; the object's other nineteen values play no part in
        // the match.
        return "DELETE FROM `StatusHistory` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StatusHistory value) {
        // A null id binds NULL, and id = NULL is never true in SQL. Deleting an object that was
        // never given an id therefore removes nothing and raises no error.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
      }
    };
    // Rewrites every column of the row whose id matches the object's id. Fields the object holds
    // at default values overwrite the stored ones, so pass an object loaded in full, such as one
    // returned by query(long).
    this.__updateAdapterOfStatusHistory = new EntityDeletionOrUpdateAdapter<StatusHistory>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation cancels this statement and throws. The enclosing
        // transaction in update or updateASyn then ends without being marked successful.
        return "UPDATE OR ABORT `StatusHistory` SET `id` = ?,`md5` = ?,`original_url` = ?,`source_path` = ?,`local_path` = ?,`file_size` = ?,`icon_path` = ?,`source_type` = ?,`media_type` = ?,`mime_type` = ?,`user_avatar` = ?,`user_name` = ?,`create_time` = ?,`c_time` = ?,`photo_group` = ?,`height` = ?,`width` = ?,`duration` = ?,`downloadStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StatusHistory value) {
        // Placeholders 1 to 19 are the SET values, in exactly the order the insert adapter binds
        // them.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getMd5() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getMd5());
        }
        if (value.getOriginalUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getOriginalUrl());
        }
        if (value.getSourcePath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getSourcePath());
        }
        if (value.getLocalPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getLocalPath());
        }
        statement.bindLong(6, value.getFileSize());
        if (value.getIconPath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getIconPath());
        }
        statement.bindLong(8, value.getSourceType());
        statement.bindLong(9, value.getMediaType());
        if (value.getMimeType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getMimeType());
        }
        if (value.getUserAvatar() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getUserAvatar());
        }
        if (value.getUserName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getUserName());
        }
        statement.bindLong(13, value.getCreateTime());
        statement.bindLong(14, value.getCTime());
        if (value.getPhotoGroup() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getPhotoGroup());
        }
        statement.bindLong(16, value.getHeight());
        statement.bindLong(17, value.getWidth());
        statement.bindLong(18, value.getDuration());
        statement.bindLong(19, value.getDownloadStatus());
        // Placeholder 20 is the WHERE key and repeats the id bound at 1, so SET id = ? writes the
        // key back unchanged. With a null id both values are NULL, no row matches, and the update
        // changes nothing without raising an error.
        if (value.getId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, value.getId());
        }
      }
    };
  }

  /**
   * Nothing runs when this method is called; the insert happens on subscription, on whatever
   * scheduler the subscriber picks. All rows go in under one transaction, so if the third of five
   * rows fails, none of the five are kept and the Completable reports the error. An empty
   * collection commits an empty transaction and completes.
   */
  @Override
  public Completable insertAll(final Collection<? extends StatusHistory> listStatusHistory) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The transaction begins inside call, on the subscribing thread, so beginTransaction and
        // endTransaction pair up on that same thread.
        __db.beginTransaction();
        try {
          __insertionAdapterOfStatusHistory.insert(listStatusHistory);
          // The transaction is marked successful only after every insert has returned. If insert
          // throws, this line is skipped and endTransaction rolls the batch back.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          // Runs on success and on failure alike, so the transaction is never left open on this
          // thread.
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Emits the id reported for the inserted row and is evaluated on subscription. A failed insert
   * reaches the subscriber as an error, not as a value.
   */
  @Override
  public Single<Long> insert(final StatusHistory row) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The object's getters are read here, when the Single runs, not when insert was called.
          // Changes made to the object in between are what gets stored.
          final Long _result = __insertionAdapterOfStatusHistory.insertAndReturnId(row);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Performs the same insert as insert, but the calling thread does the write and receives the id
   * directly.
   */
  @Override
  public long insertSyn(StatusHistory row) {
    // Throws IllegalStateException on the main thread unless the database was built to allow
    // main-thread queries. The check runs before the transaction opens, so a refused call leaves
    // no transaction behind.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfStatusHistory.insertAndReturnId(row);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes on subscription, inside a transaction. The row count that handle returns is dropped,
   * so deleting a row that is not stored still completes normally.
   */
  @Override
  public Completable delete(final StatusHistory row) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfStatusHistory.handle(row);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Deletes each element by its id in one transaction. A failure part way rolls back the deletions
   * already made for earlier elements. A second entry with an id already deleted matches nothing
   * and is passed over without error.
   */
  @Override
  public Completable delete(final Collection<? extends StatusHistory> row) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple binds and executes the delete statement once per element of the
          // collection.
          __deletionAdapterOfStatusHistory.handleMultiple(row);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Blocking full-row update. The caller gets no row count, so an update of an absent id cannot be
   * told apart from one that changed a row.
   */
  @Override
  public void update(StatusHistory row) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __updateAdapterOfStatusHistory.handle(row);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deferred form of update. The object reference is captured now, but its getters are read only
   * on subscription, so later edits to the object are what gets written.
   */
  @Override
  public Completable updateASyn(final StatusHistory row) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfStatusHistory.handle(row);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Loads every row. The statement is acquired once, when the Single is created, and released only
   * when the callable is finalized. Each subscription reruns that same statement and sees the
   * table as it is at that moment.
   */
  @Override
  public Single<List<StatusHistory>> all() {
    // With no ORDER BY, list order is whatever SQLite returns; callers cannot rely on insertion
    // order.
    final String _sql = "SELECT * FROM StatusHistory";
    // The 0 is the argument count; this query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<StatusHistory>>() {
      @Override
      public List<StatusHistory> call() throws Exception {
        // Runs the query on the subscribing thread; the trailing null means no cancellation signal
        // is attached.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column position is looked up by name once, before the loop, and the loop then
          // reads by position. A missing column throws here, before any row is mapped.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
          final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
          final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
          final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
          // The list is sized from the row count in advance. For an empty table the count is 0,
          // the loop never runs, and the Single emits an empty list, never null.
          final List<StatusHistory> _result = new ArrayList<StatusHistory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StatusHistory _item;
            _item = new StatusHistory();
            // Only id gets an isNull check, because only id is a nullable Long. String columns
            // come back null from getString when the value is NULL, while the primitive columns
            // are read without a check, and what they yield for NULL is up to the cursor
            // implementation.
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpMd5;
            // md5 is copied as stored; nothing here computes or checks a digest.
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
            _item.setMd5(_tmpMd5);
            final String _tmpOriginalUrl;
            _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
            _item.setOriginalUrl(_tmpOriginalUrl);
            final String _tmpSourcePath;
            _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
            _item.setSourcePath(_tmpSourcePath);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            _item.setLocalPath(_tmpLocalPath);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _item.setFileSize(_tmpFileSize);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpSourceType;
            _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
            _item.setSourceType(_tmpSourceType);
            final int _tmpMediaType;
            _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
            _item.setMediaType(_tmpMediaType);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            _item.setMimeType(_tmpMimeType);
            final String _tmpUserAvatar;
            _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
            _item.setUserAvatar(_tmpUserAvatar);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            _item.setUserName(_tmpUserName);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final int _tmpCTime;
            // c_time is read with getInt, matching the int parameters of the c_time query methods
            // below.
            _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
            _item.setCTime(_tmpCTime);
            final String _tmpPhotoGroup;
            _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
            _item.setPhotoGroup(_tmpPhotoGroup);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            _item.setHeight(_tmpHeight);
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            _item.setWidth(_tmpWidth);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final int _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
            _item.setDownloadStatus(_tmpDownloadStatus);
            // Each row gets a fresh StatusHistory, so list elements share no objects with each
            // other or with the cursor.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays acquired for later subscriptions
          // and is released in finalize.
          _cursor.close();
        }
      }

      // Returns the statement to Room's pool once the callable is garbage-collected, which happens
      // at an unspecified time after the Single is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking counterpart of all(): the statement is acquired, run and released within this one
   * call, and rows come back in the same unordered way.
   */
  @Override
  public List<StatusHistory> allSyn() {
    final String _sql = "SELECT * FROM StatusHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final List<StatusHistory> _result = new ArrayList<StatusHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatusHistory _item;
        _item = new StatusHistory();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpOriginalUrl;
        _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
        _item.setOriginalUrl(_tmpOriginalUrl);
        final String _tmpSourcePath;
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _item.setSourcePath(_tmpSourcePath);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        _item.setMediaType(_tmpMediaType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        _item.setUserAvatar(_tmpUserAvatar);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final String _tmpPhotoGroup;
        _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
        _item.setPhotoGroup(_tmpPhotoGroup);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a row by id and blocks until done; the result is null when no row matches.
   */
  @Override
  public StatusHistory query(long id) {
    final String _sql = "SELECT * FROM StatusHistory WHERE  id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a value, not spliced into the SQL text. An id of 42, for example, selects
    // the row whose id column equals 42.
    _statement.bindLong(_argIndex, id);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final StatusHistory _result;
      // Only the first row is mapped. Any further rows with the same id would be ignored, and an
      // empty result gives null.
      if(_cursor.moveToFirst()) {
        _result = new StatusHistory();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.setMd5(_tmpMd5);
        final String _tmpOriginalUrl;
        _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
        _result.setOriginalUrl(_tmpOriginalUrl);
        final String _tmpSourcePath;
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _result.setSourcePath(_tmpSourcePath);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _result.setLocalPath(_tmpLocalPath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _result.setIconPath(_tmpIconPath);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.setSourceType(_tmpSourceType);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        _result.setMediaType(_tmpMediaType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.setMimeType(_tmpMimeType);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        _result.setUserAvatar(_tmpUserAvatar);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _result.setUserName(_tmpUserName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _result.setCTime(_tmpCTime);
        final String _tmpPhotoGroup;
        _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
        _result.setPhotoGroup(_tmpPhotoGroup);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _result.setDownloadStatus(_tmpDownloadStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Does the same lookup as query(long), but deferred and returned as a list. No match gives an
   * empty list rather than null, which a Single could not emit.
   */
  @Override
  public Single<List<StatusHistory>> queryASyn(long id) {
    final String _sql = "SELECT * FROM StatusHistory WHERE  id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound now, at creation, so every subscription to the returned Single looks up this
    // same id.
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<List<StatusHistory>>() {
      @Override
      public List<StatusHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
          final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
          final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
          final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
          final List<StatusHistory> _result = new ArrayList<StatusHistory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StatusHistory _item;
            _item = new StatusHistory();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpMd5;
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
            _item.setMd5(_tmpMd5);
            final String _tmpOriginalUrl;
            _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
            _item.setOriginalUrl(_tmpOriginalUrl);
            final String _tmpSourcePath;
            _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
            _item.setSourcePath(_tmpSourcePath);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            _item.setLocalPath(_tmpLocalPath);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _item.setFileSize(_tmpFileSize);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpSourceType;
            _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
            _item.setSourceType(_tmpSourceType);
            final int _tmpMediaType;
            _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
            _item.setMediaType(_tmpMediaType);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            _item.setMimeType(_tmpMimeType);
            final String _tmpUserAvatar;
            _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
            _item.setUserAvatar(_tmpUserAvatar);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            _item.setUserName(_tmpUserName);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final int _tmpCTime;
            _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
            _item.setCTime(_tmpCTime);
            final String _tmpPhotoGroup;
            _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
            _item.setPhotoGroup(_tmpPhotoGroup);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            _item.setHeight(_tmpHeight);
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            _item.setWidth(_tmpWidth);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final int _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
            _item.setDownloadStatus(_tmpDownloadStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Finds rows by an exact match on local_path. Several rows may share one path, so a list comes
   * back, in no set order.
   */
  @Override
  public List<StatusHistory> query(String filename) {
    final String _sql = "SELECT * FROM StatusHistory WHERE  local_path =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null filename binds NULL, and local_path = NULL matches nothing. A null argument therefore
    // yields an empty list, not the rows whose path is NULL.
    if (filename == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filename);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final List<StatusHistory> _result = new ArrayList<StatusHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatusHistory _item;
        _item = new StatusHistory();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpOriginalUrl;
        _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
        _item.setOriginalUrl(_tmpOriginalUrl);
        final String _tmpSourcePath;
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _item.setSourcePath(_tmpSourcePath);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        _item.setMediaType(_tmpMediaType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        _item.setUserAvatar(_tmpUserAvatar);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final String _tmpPhotoGroup;
        _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
        _item.setPhotoGroup(_tmpPhotoGroup);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * 根据c_time 查询列表
   */
  @Override
  public List<StatusHistory> queryByCTime(int time) {
    // Exact match on c_time, in no set order, whatever each row's downloadStatus may be.
    final String _sql = "SELECT * FROM StatusHistory WHERE  c_time =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final List<StatusHistory> _result = new ArrayList<StatusHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatusHistory _item;
        _item = new StatusHistory();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpOriginalUrl;
        _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
        _item.setOriginalUrl(_tmpOriginalUrl);
        final String _tmpSourcePath;
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _item.setSourcePath(_tmpSourcePath);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        _item.setMediaType(_tmpMediaType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        _item.setUserAvatar(_tmpUserAvatar);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final String _tmpPhotoGroup;
        _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
        _item.setPhotoGroup(_tmpPhotoGroup);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * 根据c_time 查询下载成功的列表，按创建时间倒序排序
   */
  @Override
  public List<StatusHistory> queryDownloadSuccessByCTime(int cTime) {
    // Adds a downloadStatus = 3 filter and sorts by create_time, largest first. Rows with
    // create_time 100, 300 and 200 come back as 300, 200, 100; rows with equal create_time have no
    // defined order among themselves.
    final String _sql = "SELECT * FROM StatusHistory WHERE  c_time =? AND downloadStatus = 3 ORDER BY create_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cTime);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final List<StatusHistory> _result = new ArrayList<StatusHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatusHistory _item;
        _item = new StatusHistory();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpOriginalUrl;
        _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
        _item.setOriginalUrl(_tmpOriginalUrl);
        final String _tmpSourcePath;
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _item.setSourcePath(_tmpSourcePath);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        _item.setMediaType(_tmpMediaType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        _item.setUserAvatar(_tmpUserAvatar);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final String _tmpPhotoGroup;
        _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
        _item.setPhotoGroup(_tmpPhotoGroup);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * 根据 sourceType 查询下载成功的列表，按创建时间倒序排序
   */
  @Override
  public List<StatusHistory> queryDownloadSuccessBySourceType(int sourceType) {
    // sourceType is the only bound argument. With sourceType 1, rows of type 1 whose
    // downloadStatus is 3 are returned, and rows of that type in any other status are left out.
    final String _sql = "SELECT * FROM StatusHistory WHERE source_type =? AND downloadStatus = 3 ORDER BY create_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sourceType);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final List<StatusHistory> _result = new ArrayList<StatusHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatusHistory _item;
        _item = new StatusHistory();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpOriginalUrl;
        _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
        _item.setOriginalUrl(_tmpOriginalUrl);
        final String _tmpSourcePath;
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _item.setSourcePath(_tmpSourcePath);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        _item.setMediaType(_tmpMediaType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        _item.setUserAvatar(_tmpUserAvatar);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final String _tmpPhotoGroup;
        _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
        _item.setPhotoGroup(_tmpPhotoGroup);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * 获取所有下载成功的记录数量
   */
  @Override
  public int allCount() {
    // An aggregate with no GROUP BY always yields exactly one row. moveToFirst therefore succeeds
    // and an empty table gives 0; the else branch is only a fallback.
    final String _sql = "SELECT count() FROM StatusHistory WHERE  downloadStatus = 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deferred form of allCount: the count is recomputed on each subscription, from a statement
   * acquired once here.
   */
  @Override
  public Single<Integer> allCountASyn() {
    final String _sql = "SELECT count() FROM StatusHistory WHERE  downloadStatus = 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // The value is checked for NULL, so a missing value becomes null rather than being
            // read as 0.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // A Single cannot emit null, so a null result becomes an EmptyResultSetException that
          // carries the SQL text. count() always returns one non-null row, so an empty table emits
          // 0 rather than this error.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * 按 source_type 统计 downloadStatus 既不为 3 也不为 4 的记录数量
   */
  @Override
  public int queryPendingCountByType(int sourceType) {
    // A row whose downloadStatus is NULL is not counted, because NULL != 3 is not true in SQL. For
    // a given type with statuses 1, 3, 4 and 2, the count is 2: only the rows with status 1 and 2
    // pass both tests.
    final String _sql = "SELECT count(1) FROM StatusHistory WHERE source_type =? AND downloadStatus != 3 and downloadStatus != 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sourceType);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StatusHistory> queryBySourceTypeAndCTime(int sourceType, int cTime) {
    // Combines source_type, c_time and the status-3 filter, sorted by create_time with the largest
    // first. The placeholders are bound in the order they appear in the SQL.
    final String _sql = "SELECT * FROM StatusHistory WHERE source_type =?  AND c_time=? AND downloadStatus = 3 ORDER BY create_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sourceType);
    // Index 2 is c_time and index 1 is source_type. Both are plain integers, so swapping them
    // would still run, just against the wrong columns.
    _argIndex = 2;
    _statement.bindLong(_argIndex, cTime);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final List<StatusHistory> _result = new ArrayList<StatusHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatusHistory _item;
        _item = new StatusHistory();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpOriginalUrl;
        _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
        _item.setOriginalUrl(_tmpOriginalUrl);
        final String _tmpSourcePath;
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _item.setSourcePath(_tmpSourcePath);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        _item.setMediaType(_tmpMediaType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        _item.setUserAvatar(_tmpUserAvatar);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final String _tmpPhotoGroup;
        _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
        _item.setPhotoGroup(_tmpPhotoGroup);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one page of a source_type's rows, newest create_time first. Unlike
   * queryDownloadSuccessBySourceType, this query does not filter on downloadStatus, so rows in
   * every status appear.
   */
  @Override
  public List<StatusHistory> queryBySourceTypeAndPage(int sourceType, int pageOffset,
      int pageSize) {
    // In SQLite, LIMIT a, b skips a rows and returns at most b. A pageOffset of 20 with a pageSize
    // of 10 gives the 21st to 30th rows in create_time order. pageOffset counts rows, not pages,
    // so a page number must first be multiplied by pageSize. A negative pageSize removes the upper
    // bound.
    final String _sql = "SELECT * FROM StatusHistory WHERE source_type =? ORDER BY create_time DESC limit ?, ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sourceType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageOffset);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pageSize);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "original_url");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_path");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfPhotoGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_group");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final List<StatusHistory> _result = new ArrayList<StatusHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatusHistory _item;
        _item = new StatusHistory();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpOriginalUrl;
        _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
        _item.setOriginalUrl(_tmpOriginalUrl);
        final String _tmpSourcePath;
        _tmpSourcePath = _cursor.getString(_cursorIndexOfSourcePath);
        _item.setSourcePath(_tmpSourcePath);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        _item.setMediaType(_tmpMediaType);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpUserAvatar;
        _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        _item.setUserAvatar(_tmpUserAvatar);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final int _tmpCTime;
        _tmpCTime = _cursor.getInt(_cursorIndexOfCTime);
        _item.setCTime(_tmpCTime);
        final String _tmpPhotoGroup;
        _tmpPhotoGroup = _cursor.getString(_cursorIndexOfPhotoGroup);
        _item.setPhotoGroup(_tmpPhotoGroup);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the c_time of every row, largest first, with one entry per row. Rows with c_time 5, 7
   * and 5 give [7, 5, 5]; any removal of repeats is left to the subscriber.
   */
  @Override
  public Single<List<Integer>> queryCTime() {
    final String _sql = "SELECT c_time FROM StatusHistory  order by c_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // A NULL c_time becomes a null element. SQLite orders NULL as the smallest value, so
            // such elements come last under DESC.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The createTime argument is compared with the c_time column; create_time plays no part. The
   * result is 0 when no row matches.
   */
  @Override
  public int queryCountBy(int createTime) {
    final String _sql = "SELECT count(1) FROM StatusHistory  where c_time=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, createTime);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows that have the given id. LIMIT 1 bounds the output rows, of which this aggregate
   * already has only one, so it does not cap the count. Any result above 0 means the id is
   * present.
   */
  @Override
  public int queryCountById(long id) {
    final String _sql = "SELECT count(1) FROM StatusHistory  where id=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
