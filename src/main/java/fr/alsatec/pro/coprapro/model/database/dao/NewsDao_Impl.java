/*
 * Implements NewsDao with Room over the news table, where roomId is the local key and id is the
 * server's. __bind fills the seven shared columns; the insert adds roomId at index 8, while the
 * update puts the server id there for its WHERE clause. Reads come either as LiveData, which
 * re-runs on table changes, or as an RxJava Single that queries once per subscription. All reads
 * map rows through __read.
 */
package fr.alsatec.pro.coprapro.model.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.alsatec.pro.coprapro.model.entities.News;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the news table. Reads, the update and the delete match the server's news id, so a
 * News built from the server's list (roomId 0) updates the stored row of the same id.
 */
@SuppressWarnings("unchecked")
public final class NewsDao_Impl implements NewsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<News> __insertionAdapterOfNews;

  private final EntityDeletionOrUpdateAdapter<News> __updateAdapterOfNews;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNews;

  public NewsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNews = new EntityInsertionAdapter<News>(__db) {
      @Override
      public String createQuery() {
        // roomId comes last so that __bind's indices 1 to 7 line up with the update. nullif(?, 0)
        // gives a News with roomId 0 the next AUTOINCREMENT key; for example, 8 when the highest
        // key so far is 7, and insertNews returns that 8.
        return "INSERT OR ABORT INTO `news` (`id`,`htmlShort`,`htmlLong`,`dateCreate`,`dateUpdate`,`imgUrl`,`order`,`roomId`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, News value) {
        __bind(stmt, value);
        stmt.bindLong(8, value.getRoomId());
      }
    };
    this.__updateAdapterOfNews = new EntityDeletionOrUpdateAdapter<News>(__db) {
      @Override
      public String createQuery() {
        // roomId is not in SET, so an update keeps each row's local key. Every row whose id
        // matches is rewritten, not just one.
        return "UPDATE OR ABORT `news` SET `id` = ?,`htmlShort` = ?,`htmlLong` = ?,`dateCreate` = ?,`dateUpdate` = ?,`imgUrl` = ?,`order` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, News value) {
        __bind(stmt, value);
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteNews = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row that carries this server id, whatever its roomId.
        return "DELETE FROM news WHERE id = ?";
      }
    };
  }

  private static void __bind(SupportSQLiteStatement stmt, News value) {
    stmt.bindLong(1, value.getId());
    if (value.getHtmlShort() == null) stmt.bindNull(2); else stmt.bindString(2, value.getHtmlShort());
    if (value.getHtmlLong() == null) stmt.bindNull(3); else stmt.bindString(3, value.getHtmlLong());
    if (value.getDateCreate() == null) stmt.bindNull(4); else stmt.bindString(4, value.getDateCreate());
    if (value.getDateUpdate() == null) stmt.bindNull(5); else stmt.bindString(5, value.getDateUpdate());
    if (value.getImgUrl() == null) stmt.bindNull(6); else stmt.bindString(6, value.getImgUrl());
    // id and order are primitives and always bound; the other five columns take NULL when the
    // field is null.
    stmt.bindLong(7, value.getOrder());
  }

  @Override
  public long insertNews(final News news) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new roomId, because roomId is the INTEGER PRIMARY KEY and therefore the rowid.
      final long _result = __insertionAdapterOfNews.insertAndReturnId(news);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateNews(final News news) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The count of rows changed; 0 means no stored row has this server id.
      _total += __updateAdapterOfNews.handle(news);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteNews(final int newsId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction and released in finally after it, on
    // success or failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNews.acquire();
    _stmt.bindLong(1, newsId);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNews.release(_stmt);
    }
  }

  @Override
  public LiveData<News> getNews(final int newsId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM news WHERE id = ?", 1);
    _statement.bindLong(1, newsId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"news"}, false, new Callable<News>() {
      @Override
      public News call() throws Exception {
        final List<News> _result = __read(_statement);
        // Returns only the first row with this server id, and null when there is none.
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<News>> getAllNews() {
    // Sorts by the news' order column; rows with equal order come back in no fixed sequence.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM news ORDER BY `order`", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"news"}, false, new Callable<List<News>>() {
      @Override
      public List<News> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<News>> getAllNewsRX() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM news ORDER BY `order`", 0);
    // RxRoom.createSingle runs the query on subscribe, on whatever scheduler the subscriber
    // chooses, and emits once. Unlike getAllNews, it does not re-run on later changes. __read
    // never returns null, so an empty table emits an empty list rather than an error.
    return RxRoom.createSingle(new Callable<List<News>>() {
      @Override
      public List<News> call() throws Exception {
        return __read(_statement);
      }

      // Released only when the callable is collected, because every subscription re-runs it with
      // the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<News> __read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<News> _result = new ArrayList<News>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final News _item = new News();
        // roomId is read back so that a stored News keeps its local key; the update and delete
        // still match on id.
        _item.setRoomId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "roomId")));
        _item.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _item.setHtmlShort(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "htmlShort")));
        _item.setHtmlLong(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "htmlLong")));
        _item.setDateCreate(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "dateCreate")));
        _item.setDateUpdate(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "dateUpdate")));
        _item.setImgUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl")));
        _item.setOrder(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "order")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
