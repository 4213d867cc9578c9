/*
 * Implements MyDatabase on Room's runtime. createOpenHelper builds a RoomOpenHelper whose delegate
 * creates the schema at version 1, and the invalidation tracker watches the same TABLES array that
 * the drop and clear steps walk. Each DAO accessor builds its implementation once, lazily, under a
 * double-checked lock on the database. Every DAO receives this instance, so all of them share one
 * open helper and one invalidation tracker.
 */
package fr.alsatec.pro.coprapro.model.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import fr.alsatec.pro.coprapro.model.database.dao.ArticleDao;
import fr.alsatec.pro.coprapro.model.database.dao.ArticleDao_Impl;
import fr.alsatec.pro.coprapro.model.database.dao.GuideUrlDao;
import fr.alsatec.pro.coprapro.model.database.dao.GuideUrlDao_Impl;
import fr.alsatec.pro.coprapro.model.database.dao.NewsDao;
import fr.alsatec.pro.coprapro.model.database.dao.NewsDao_Impl;
import fr.alsatec.pro.coprapro.model.database.dao.SectionDao;
import fr.alsatec.pro.coprapro.model.database.dao.SectionDao_Impl;
import fr.alsatec.pro.coprapro.model.database.dao.SectionWithArticleDao;
import fr.alsatec.pro.coprapro.model.database.dao.SectionWithArticleDao_Impl;
import fr.alsatec.pro.coprapro.model.database.dao.UserDao;
import fr.alsatec.pro.coprapro.model.database.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * The database that Room.databaseBuilder finds for MyDatabase: it creates the five tables and hands
 * out one instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyDatabase_Impl extends MyDatabase {
  // dropAllTables, clearAllTables and the invalidation tracker all walk these five names, so a new
  // table must be added here as well as in createAllTables.
  private static final String[] TABLES = {"users", "SectionArticle", "Article", "news", "guideUrl"};

  // volatile makes a DAO that was assigned under the lock visible to threads that read it without
  // locking.
  private volatile UserDao _userDao;

  private volatile SectionDao _sectionDao;

  private volatile SectionWithArticleDao _sectionWithArticleDao;

  private volatile ArticleDao _articleDao;

  private volatile NewsDao _newsDao;

  private volatile GuideUrlDao _guideUrlDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) gives the schema version. The two strings are the identity hashes that
    // RoomOpenHelper compares with the one stored in the database file when it opens it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file that already has the table. users.id and
        // news.roomId are AUTOINCREMENT keys, while SectionArticle and Article keep the id that
        // the caller supplies.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `internal_id` INTEGER NOT NULL, `name` TEXT, `surname` TEXT, `passwordDate` TEXT, `uid` TEXT, `plateform_id` INTEGER NOT NULL, `plateform_name` TEXT, `plateform_url` TEXT, `plateform_date` TEXT, `url_ext` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SectionArticle` (`id` INTEGER NOT NULL, `headerTitle` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Article` (`id` INTEGER NOT NULL, `title` TEXT, `text` TEXT, `order` INTEGER NOT NULL, `pdf_link` TEXT, `pdf_name` TEXT, `pdf_date` TEXT, `img_link` TEXT, `img_name` TEXT, `origin` INTEGER NOT NULL, `pdf_link_api` TEXT, `img_link_api` TEXT, `pdf_action` TEXT, PRIMARY KEY(`id`))");
        // news stores the server's id as a plain column, so several rows may share one id; roomId
        // is the row's key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `news` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `htmlShort` TEXT, `htmlLong` TEXT, `dateCreate` TEXT, `dateUpdate` TEXT, `imgUrl` TEXT, `order` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `guideUrl` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `dateUpdate` TEXT, `isDownloaded` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops every table named in TABLES, so that createAllTables can rebuild the schema from
        // nothing.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null, so it is checked before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so a callback
        // that queries the database finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "5d1f0c8e3b7a4e6f9a2c1b0d8e7f6a5b", "5d1f0c8e3b7a4e6f9a2c1b0d8e7f6a5b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // configuration.name is the database file name; the factory from the configuration creates the
    // actual helper.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean no table is shadowed and no view depends on these tables, so the
    // tracker watches TABLES directly.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // false tells performClear that the schema declares no foreign keys, so none need deferring
    // while rows are deleted from every table.
    super.performClear(false, TABLES);
  }

  @Override
  public UserDao userDao() {
    // The first null check skips the lock once the DAO exists. The second check, made under the
    // lock, stops two threads from each building their own DAO.
    if (_userDao == null) {
      synchronized (this) {
        if (_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
      }
    }
    return _userDao;
  }

  @Override
  public SectionDao sectionDao() {
    if (_sectionDao == null) {
      synchronized (this) {
        if (_sectionDao == null) {
          _sectionDao = new SectionDao_Impl(this);
        }
      }
    }
    return _sectionDao;
  }

  @Override
  public SectionWithArticleDao sectionWithArticleDao() {
    if (_sectionWithArticleDao == null) {
      synchronized (this) {
        if (_sectionWithArticleDao == null) {
          _sectionWithArticleDao = new SectionWithArticleDao_Impl(this);
        }
      }
    }
    return _sectionWithArticleDao;
  }

  @Override
  public ArticleDao articleDao() {
    if (_articleDao == null) {
      synchronized (this) {
        if (_articleDao == null) {
          _articleDao = new ArticleDao_Impl(this);
        }
      }
    }
    return _articleDao;
  }

  @Override
  public NewsDao newsDao() {
    if (_newsDao == null) {
      synchronized (this) {
        if (_newsDao == null) {
          _newsDao = new NewsDao_Impl(this);
        }
      }
    }
    return _newsDao;
  }

  @Override
  public GuideUrlDao guideUrlDao() {
    if (_guideUrlDao == null) {
      synchronized (this) {
        if (_guideUrlDao == null) {
          _guideUrlDao = new GuideUrlDao_Impl(this);
        }
      }
    }
    return _guideUrlDao;
  }
}
