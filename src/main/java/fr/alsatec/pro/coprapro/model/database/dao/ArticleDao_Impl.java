/*
 * Implements ArticleDao with Room. __bind fills the thirteen columns in one order for both the
 * insert and the update, and __read maps rows back into Article objects by column name. Each write
 * wraps a single statement between beginTransaction and endTransaction, so an exception leaves
 * nothing committed. Each read hands a callable to the invalidation tracker, which runs it off the
 * main thread while the LiveData is observed.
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

import fr.alsatec.pro.coprapro.model.entities.Article;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the Article table, in the columns that SectionWithArticleDao_Impl reads. Each write
 * runs in its own transaction; LiveData reads re-run when the table changes.
 */
@SuppressWarnings("unchecked")
public final class ArticleDao_Impl implements ArticleDao {
  private final RoomDatabase __db;

  /**
   * Reused for every insert: it prepares the INSERT once and rebinds the values on each call.
   */
  private final EntityInsertionAdapter<Article> __insertionAdapterOfArticle;

  private final EntityDeletionOrUpdateAdapter<Article> __updateAdapterOfArticle;

  /**
   * A statement shared between calls. acquire hands it out and release returns it, so
   * deleteArticle must release it even when the delete throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteArticle;

  public ArticleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticle = new EntityInsertionAdapter<Article>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an Article whose id already exists fail with a constraint error instead
        // of replacing the row. The id is bound exactly as given, so an id of 0 is stored as 0.
        return "INSERT OR ABORT INTO `Article` (`id`,`title`,`text`,`order`,`pdf_link`,`pdf_name`,`pdf_date`,`img_link`,`img_name`,`origin`,`pdf_link_api`,`img_link_api`,`pdf_action`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Article value) {
        __bind(stmt, value);
      }
    };
    this.__updateAdapterOfArticle = new EntityDeletionOrUpdateAdapter<Article>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Article` SET `id` = ?,`title` = ?,`text` = ?,`order` = ?,`pdf_link` = ?,`pdf_name` = ?,`pdf_date` = ?,`img_link` = ?,`img_name` = ?,`origin` = ?,`pdf_link_api` = ?,`img_link_api` = ?,`pdf_action` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Article value) {
        __bind(stmt, value);
        // Index 14 is the WHERE id, so the row is found by the Article's own id; an id not in the
        // table updates nothing.
        stmt.bindLong(14, value.getId());
      }
    };
    this.__preparedStmtOfDeleteArticle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Article WHERE id = ?";
      }
    };
  }

  /**
   * Positions 1 to 13 match the column lists of both queries. Null strings bind as SQL NULL and
   * the int columns are always bound, so the update adapter only has to add index 14.
   */
  private static void __bind(SupportSQLiteStatement stmt, Article value) {
    stmt.bindLong(1, value.getId());
    if (value.getTitle() == null) stmt.bindNull(2); else stmt.bindString(2, value.getTitle());
    if (value.getText() == null) stmt.bindNull(3); else stmt.bindString(3, value.getText());
    stmt.bindLong(4, value.getOrder());
    if (value.getPdf_link() == null) stmt.bindNull(5); else stmt.bindString(5, value.getPdf_link());
    if (value.getPdf_name() == null) stmt.bindNull(6); else stmt.bindString(6, value.getPdf_name());
    if (value.getPdf_date() == null) stmt.bindNull(7); else stmt.bindString(7, value.getPdf_date());
    if (value.getImg_link() == null) stmt.bindNull(8); else stmt.bindString(8, value.getImg_link());
    if (value.getImg_name() == null) stmt.bindNull(9); else stmt.bindString(9, value.getImg_name());
    stmt.bindLong(10, value.getOrigin());
    if (value.getPdf_link_api() == null) stmt.bindNull(11); else stmt.bindString(11, value.getPdf_link_api());
    if (value.getImg_link_api() == null) stmt.bindNull(12); else stmt.bindString(12, value.getImg_link_api());
    if (value.getPdf_action() == null) stmt.bindNull(13); else stmt.bindString(13, value.getPdf_action());
  }

  @Override
  public long insertArticle(final Article article) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the new rowid, which for this INTEGER PRIMARY KEY is the
      // Article's own id; an Article with id 42 returns 42.
      final long _result = __insertionAdapterOfArticle.insertAndReturnId(article);
      // Without setTransactionSuccessful, endTransaction would roll the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateArticle(final Article article) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed: 1 when the id exists and 0 when it does not, so
      // a caller can detect an unknown id.
      _total += __updateAdapterOfArticle.handle(article);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteArticle(final int articleId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts, and released in finally
    // after it ends, so it goes back to the pool whether the delete succeeds or fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteArticle.acquire();
    _stmt.bindLong(1, articleId);
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, which is 0 for an unknown id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteArticle.release(_stmt);
    }
  }

  @Override
  public LiveData<Article> getArticle(final int articleId) {
    // The query is acquired once and kept by the callable, because the LiveData re-runs it on each
    // invalidation of Article.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Article WHERE id = ?", 1);
    _statement.bindLong(1, articleId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Article"}, false, new Callable<Article>() {
      @Override
      public Article call() throws Exception {
        final List<Article> _result = __read(_statement);
        // When no row matches, the result is null, and the LiveData delivers that null to its
        // observers as a value.
        return _result.isEmpty() ? null : _result.get(0);
      }

      // The statement cannot be released after a single run, so it returns to Room's pool only
      // when the callable itself is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Article>> getArticles() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Article", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Article"}, false, new Callable<List<Article>>() {
      @Override
      public List<Article> call() throws Exception {
        return __read(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<Article> __read(final RoomSQLiteQuery _statement) {
    // The cursor is closed in finally, even when getColumnIndexOrThrow throws for a missing
    // column.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list to the number of rows, so an empty table gives an empty list.
      final List<Article> _result = new ArrayList<Article>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Article _item = new Article();
        // Each column is looked up by name, so the mapping still works if SELECT * returns the
        // columns in another order.
        _item.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _item.setTitle(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")));
        _item.setText(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "text")));
        _item.setOrder(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "order")));
        _item.setPdf_link(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_link")));
        _item.setPdf_name(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_name")));
        _item.setPdf_date(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_date")));
        _item.setImg_link(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "img_link")));
        _item.setImg_name(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "img_name")));
        _item.setOrigin(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "origin")));
        _item.setPdf_link_api(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_link_api")));
        _item.setImg_link_api(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "img_link_api")));
        _item.setPdf_action(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_action")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
