/*
 * Implements GuideUrlDao with Room. __bind fills id, url, dateUpdate and the downloaded flag for
 * both the insert and the update, and __read maps rows back into GuideUrl objects. The four reads
 * share two helpers: __firstLiveData for one row and __listLiveData for lists. Both helpers
 * register on the guideUrl table, so observers get fresh results after any write to it.
 */
package fr.alsatec.pro.coprapro.model.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.alsatec.pro.coprapro.model.entities.GuideUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the guideUrl table. Each write runs in its own transaction; LiveData reads re-run
 * when the table changes.
 */
@SuppressWarnings("unchecked")
public final class GuideUrlDao_Impl implements GuideUrlDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GuideUrl> __insertionAdapterOfGuideUrl;

  private final EntityDeletionOrUpdateAdapter<GuideUrl> __updateAdapterOfGuideUrl;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGuideurl;

  public GuideUrlDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGuideUrl = new EntityInsertionAdapter<GuideUrl>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks the next AUTOINCREMENT id. For
        // example, a new GuideUrl with id 0 in a table whose highest id so far is 3 is stored as
        // 4, and insertGuideUrl returns 4. Any other id is kept as given, and an id that already
        // exists aborts the insert.
        return "INSERT OR ABORT INTO `guideUrl` (`id`,`url`,`dateUpdate`,`isDownloaded`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GuideUrl value) {
        __bind(stmt, value);
      }
    };
    this.__updateAdapterOfGuideUrl = new EntityDeletionOrUpdateAdapter<GuideUrl>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `guideUrl` SET `id` = ?,`url` = ?,`dateUpdate` = ?,`isDownloaded` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GuideUrl value) {
        __bind(stmt, value);
        // Index 5 is the WHERE id, so the row is found by the GuideUrl's own id. The insert never
        // stores 0, so an id of 0 matches no row and nothing is updated.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteGuideurl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM guideUrl WHERE id = ?";
      }
    };
  }

  private static void __bind(SupportSQLiteStatement stmt, GuideUrl value) {
    stmt.bindLong(1, value.getId());
    if (value.getUrl() == null) stmt.bindNull(2); else stmt.bindString(2, value.getUrl());
    if (value.getDateUpdate() == null) stmt.bindNull(3); else stmt.bindString(3, value.getDateUpdate());
    // The boolean is stored as 1 or 0, and __read maps any nonzero value back to true.
    stmt.bindLong(4, value.isDownloaded() ? 1 : 0);
  }

  @Override
  public long insertGuideUrl(final GuideUrl guideUrl) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id, which is the id column because it is the INTEGER PRIMARY KEY.
      final long _result = __insertionAdapterOfGuideUrl.insertAndReturnId(guideUrl);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateGuideUrl(final GuideUrl guideUrl) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The count of rows changed: 1 for a known id and 0 otherwise.
      _total += __updateAdapterOfGuideUrl.handle(guideUrl);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteGuideurl(final int guideUrlId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it, so the
    // shared statement is returned even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGuideurl.acquire();
    _stmt.bindLong(1, guideUrlId);
    __db.beginTransaction();
    try {
      // The count of rows removed, which is 0 for an unknown id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteGuideurl.release(_stmt);
    }
  }

  @Override
  public LiveData<GuideUrl> getGuideUrl(final int guideUrlId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM guideUrl WHERE id = ?", 1);
    _statement.bindLong(1, guideUrlId);
    return __firstLiveData(_statement);
  }

  @Override
  public LiveData<GuideUrl> getGuideUrlWithUrl(final String url) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM guideUrl WHERE url = ?", 1);
    // A null url binds NULL, and url = NULL is never true in SQL, so the LiveData then holds null
    // even if rows with a null url exist.
    if (url == null) _statement.bindNull(1); else _statement.bindString(1, url);
    return __firstLiveData(_statement);
  }

  @Override
  public LiveData<List<GuideUrl>> getAllGuideUrl() {
    return __listLiveData(RoomSQLiteQuery.acquire("SELECT * FROM guideUrl", 0));
  }

  @Override
  public LiveData<List<GuideUrl>> getAllNotDownloadedGuideUrl() {
    // isDownloaded holds only 0 or 1 as written by __bind, so this query lists every row not yet
    // marked as downloaded.
    return __listLiveData(RoomSQLiteQuery.acquire("SELECT * FROM guideUrl WHERE isDownloaded = 0", 0));
  }

  /**
   * Keeps only the first row the query returns, and null when there is none. When several rows
   * share one url, which row comes first follows SQLite's row order.
   */
  private LiveData<GuideUrl> __firstLiveData(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"guideUrl"}, false, new Callable<GuideUrl>() {
      @Override
      public GuideUrl call() throws Exception {
        final List<GuideUrl> _result = __read(_statement);
        return _result.isEmpty() ? null : _result.get(0);
      }

      // The query is shared by every re-run of the callable, so it goes back to Room's pool only
      // when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private LiveData<List<GuideUrl>> __listLiveData(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"guideUrl"}, false, new Callable<List<GuideUrl>>() {
      @Override
      public List<GuideUrl> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<GuideUrl> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty result gives an empty list, and the cursor is closed in finally even if a column
      // lookup throws.
      final List<GuideUrl> _result = new ArrayList<GuideUrl>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GuideUrl _item = new GuideUrl();
        _item.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _item.setUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "url")));
        _item.setDateUpdate(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "dateUpdate")));
        _item.setDownloaded(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded")) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
