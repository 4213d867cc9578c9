/*
 * Stores, changes, deletes and reads rows of the users table through Room, with each User field
 * held in one column. The constructor prepares the insert and update adapters and the two delete
 * statements. The insert and the update both bind their first eleven parameters through the shared
 * __bind, so the column order of both queries must follow it. Each write checks at its start that
 * it is not inside a suspending transaction and then runs in its own transaction. The User reads
 * build a RoomSQLiteQuery and hand it to __userCallable, which turns the first result row into a
 * User.
 */
package fr.alsatec.pro.coprapro.model.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.alsatec.pro.coprapro.model.entities.User;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Room DAO for the users table. Each write runs in its own transaction; LiveData reads re-run when
 * the table changes, and the Single read emits once.
 */
@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * The database that every statement runs against, and the source of the invalidation tracker
   * that re-runs the LiveData reads.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  /**
   * A reused statement: acquire hands it out and release gives it back, so each use releases it in
   * a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // nullif turns the default id 0 into NULL, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `users` (`id`,`internal_id`,`name`,`surname`,`passwordDate`,`uid`,`plateform_id`,`plateform_name`,`plateform_url`,`plateform_date`,`url_ext`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        __bind(stmt, value);
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Parameter 12 is the WHERE key and is bound after the eleven SET values, so the row is
        // found by the id the User already carries, and SET writes that same id back.
        return "UPDATE OR ABORT `users` SET `id` = ?,`internal_id` = ?,`name` = ?,`surname` = ?,`passwordDate` = ?,`uid` = ?,`plateform_id` = ?,`plateform_name` = ?,`plateform_url` = ?,`plateform_date` = ?,`url_ext` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        __bind(stmt, value);
        // A User whose id matches no stored row updates nothing, and handle then returns 0.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM users WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteAllUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM users";
      }
    };
  }

  /**
   * Binds the eleven columns in the order that both the INSERT and the UPDATE list them. Int
   * fields are bound directly, and each null String becomes SQL NULL because bindString rejects
   * null.
   */
  private static void __bind(SupportSQLiteStatement stmt, User value) {
    // An id of 0 becomes NULL through the insert's nullif, but the update binds it as it is.
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getInternal_id());
    if (value.getName() == null) stmt.bindNull(3); else stmt.bindString(3, value.getName());
    if (value.getSurname() == null) stmt.bindNull(4); else stmt.bindString(4, value.getSurname());
    if (value.getPasswordDate() == null) stmt.bindNull(5); else stmt.bindString(5, value.getPasswordDate());
    if (value.getUid() == null) stmt.bindNull(6); else stmt.bindString(6, value.getUid());
    stmt.bindLong(7, value.getPlateform_id());
    if (value.getPlateform_name() == null) stmt.bindNull(8); else stmt.bindString(8, value.getPlateform_name());
    if (value.getPlateform_url() == null) stmt.bindNull(9); else stmt.bindString(9, value.getPlateform_url());
    if (value.getPlateform_date() == null) stmt.bindNull(10); else stmt.bindString(10, value.getPlateform_date());
    if (value.getUrl_ext() == null) stmt.bindNull(11); else stmt.bindString(11, value.getUrl_ext());
  }

  /**
   * Returns the row id that insertAndReturnId reports. With INSERT OR ABORT, an id that is already
   * stored (for example inserting a User with id 5 when row 5 exists) throws and rolls back
   * instead of replacing the row.
   */
  @Override
  public long insertUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfUser.insertAndReturnId(user);
      // Without this mark, endTransaction rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the update touched: 1 when a row has the User's id, 0 when none does.
   */
  @Override
  public int updateUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteUser(final int userId) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and given back after endTransaction in the
    // finally, so it returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    _stmt.bindLong(1, userId);
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows, which is 0 for an id that is not stored.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public int deleteAllUser() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUser.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were removed, and 0 on an already empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUser.release(_stmt);
    }
  }

  /**
   * The LiveData runs the query when it becomes active and again after each write to users. It
   * emits null while no row has that id.
   */
  @Override
  public LiveData<User> getUser(final int userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE id = ?", 1);
    _statement.bindLong(1, userId);
    // The statement is bound once here, and every re-run reuses it with the same id.
    return __db.getInvalidationTracker().createLiveData(new String[]{"users"}, false, __userCallable(_statement));
  }

  @Override
  public LiveData<User> getLastUser() {
    // The newest row has the highest generated id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY id DESC LIMIT 1", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"users"}, false, __userCallable(_statement));
  }

  /**
   * Unlike getLastUser, this runs the query once per subscription and does not follow later
   * changes.
   */
  @Override
  public Single<User> getLastUserRX() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY id DESC LIMIT 1", 0);
    final Callable<User> _callable = __userCallable(_statement);
    // An empty table ends the Single with EmptyResultSetException.
    return RxRoom.createSingle(new Callable<User>() {
      @Override
      public User call() throws Exception {
        final User _result = _callable.call();
        if (_result == null) {
          throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
        }
        return _result;
      }
    });
  }

  /**
   * Emits the row count and reads it again after each change to users.
   */
  @Override
  public LiveData<Integer> countUsers() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM users", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"users"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) without GROUP BY yields one row, even on an empty table (value 0), so the 0
          // fallback only covers a cursor with no row.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
        }
      }

      // The query goes back to RoomSQLiteQuery's pool only when this callable is collected,
      // because every LiveData re-run needs it still bound.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads the first row of the statement's result as a User, or null when there is none.
   */
  private Callable<User> __userCallable(final RoomSQLiteQuery _statement) {
    return new Callable<User>() {
      @Override
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          if (!_cursor.moveToFirst()) {
            return null;
          }
          final User _result = new User();
          // Columns are looked up by name, so the column order of SELECT * does not matter. A
          // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
          _result.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
          _result.setInternal_id(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "internal_id")));
          // getString returns null for a NULL column, so the nulls that __bind stored come back as
          // null fields.
          _result.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")));
          _result.setSurname(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "surname")));
          _result.setPasswordDate(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "passwordDate")));
          _result.setUid(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "uid")));
          _result.setPlateform_id(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "plateform_id")));
          _result.setPlateform_name(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "plateform_name")));
          _result.setPlateform_url(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "plateform_url")));
          _result.setPlateform_date(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "plateform_date")));
          _result.setUrl_ext(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "url_ext")));
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    };
  }
}
