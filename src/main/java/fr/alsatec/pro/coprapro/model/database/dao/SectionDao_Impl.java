/*
 * Stores and reads SectionArticle rows through a Room database. Inserts, updates and deletes each
 * run in their own transaction and use statements built once in the constructor. The two reads
 * build a RoomSQLiteQuery per call and give it to the invalidation tracker. The tracker reruns the
 * query whenever the SectionArticle table changes and pushes the new result to observers. Every
 * write first calls assertNotSuspendingTransaction, so it must not be called from inside a
 * suspending transaction.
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

import fr.alsatec.pro.coprapro.model.entities.SectionArticle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class SectionDao_Impl implements SectionDao {
  /**
   * Database that every adapter and statement below is bound to; it also supplies the transactions
   * and the invalidation tracker used by the LiveData reads.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SectionArticle> __insertionAdapterOfSectionArticle;

  private final EntityDeletionOrUpdateAdapter<SectionArticle> __updateAdapterOfSectionArticle;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSectionArticle;

  public SectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSectionArticle = new EntityInsertionAdapter<SectionArticle>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a duplicate id fail with a constraint exception instead of replacing the
        // row. The exception leaves insertSectionArticle before setTransactionSuccessful, so
        // endTransaction rolls the insert back.
        return "INSERT OR ABORT INTO `SectionArticle` (`id`,`headerTitle`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SectionArticle value) {
        stmt.bindLong(1, value.getId());
        // A null headerTitle is stored as SQL NULL, and the reads return it as a null String.
        if (value.getHeaderTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHeaderTitle());
        }
      }
    };
    this.__updateAdapterOfSectionArticle = new EntityDeletionOrUpdateAdapter<SectionArticle>(__db) {
      @Override
      public String createQuery() {
        // The id fills both the SET value (parameter 1) and the WHERE key (parameter 3), so a row
        // is matched by its current id and never renumbered.
        return "UPDATE OR ABORT `SectionArticle` SET `id` = ?,`headerTitle` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SectionArticle value) {
        stmt.bindLong(1, value.getId());
        if (value.getHeaderTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHeaderTitle());
        }
        stmt.bindLong(3, value.getId());
      }
    };
    this.__preparedStmtOfDeleteSectionArticle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // acquire() hands out a compiled statement that is reused across calls, so each acquire
        // must be paired with release, as in deleteSectionArticle.
        final String _query = "DELETE FROM SectionArticle WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertSectionArticle(final SectionArticle article) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row; on a conflict it throws instead of returning.
      final long _result = __insertionAdapterOfSectionArticle.insertAndReturnId(article);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSectionArticle(final SectionArticle article) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed: 1 when a row with the article's id exists, 0
      // otherwise.
      _total += __updateAdapterOfSectionArticle.handle(article);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteSectionArticle(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts. It is released in the finally block
    // after endTransaction, so it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSectionArticle.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Count of deleted rows, which is 0 when no row has this id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSectionArticle.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SectionArticle>> getSectionArticles() {
    final String _sql = "SELECT * FROM SectionArticle";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the Callable runs without a wrapping transaction. The query runs once the
    // LiveData is observed and runs again after each change to SectionArticle.
    return __db.getInvalidationTracker().createLiveData(new String[]{"SectionArticle"}, false, new Callable<List<SectionArticle>>() {
      @Override
      public List<SectionArticle> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHeaderTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTitle");
          // Presized to the row count; an empty table gives an empty list, not null.
          final List<SectionArticle> _result = new ArrayList<SectionArticle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SectionArticle _item;
            _item = new SectionArticle();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpHeaderTitle;
            _tmpHeaderTitle = _cursor.getString(_cursorIndexOfHeaderTitle);
            _item.setHeaderTitle(_tmpHeaderTitle);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when the Callable is garbage-collected, because the LiveData
        // may run it many times.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<SectionArticle> getSectionArticle(final int id) {
    final String _sql = "SELECT * FROM SectionArticle WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"SectionArticle"}, false, new Callable<SectionArticle>() {
      @Override
      public SectionArticle call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHeaderTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTitle");
          final SectionArticle _result;
          // Only the first row is read; when no row has this id the LiveData emits null.
          if(_cursor.moveToFirst()) {
            _result = new SectionArticle();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpHeaderTitle;
            _tmpHeaderTitle = _cursor.getString(_cursorIndexOfHeaderTitle);
            _result.setHeaderTitle(_tmpHeaderTitle);
          } else {
            _result = null;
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
}
