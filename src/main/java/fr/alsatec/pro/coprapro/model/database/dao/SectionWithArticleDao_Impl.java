/*
 * Loads each SectionArticle row with the Article rows whose origin equals that section's id, as
 * LiveData or as a one-shot RxJava Single. Both methods make the same passes over one cursor.
 * First they collect the section ids into a LongSparseArray of empty lists. Then one batched query
 * on Article fills those lists. Finally the cursor is rewound and one SectionWithArticle is built
 * per section row. The LiveData version runs inside a transaction and reruns when either table
 * changes; the Single version does neither.
 */
package fr.alsatec.pro.coprapro.model.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import fr.alsatec.pro.coprapro.model.entities.Article;
import fr.alsatec.pro.coprapro.model.entities.SectionArticle;
import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class SectionWithArticleDao_Impl implements SectionWithArticleDao {
  /**
   * Shared by both queries and by the relationship helper, so the section cursor and the article
   * lookup read the same database.
   */
  private final RoomDatabase __db;

  public SectionWithArticleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<SectionWithArticle>> getSectionsWithArticles() {
    // SQLite matches table names case-insensitively, so sectionarticle reads the SectionArticle
    // table.
    final String _sql = "SELECT * from sectionarticle";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are watched because a change to Article alters the nested lists. call() also
    // opens its own transaction, so the section rows and their articles come from the same
    // committed state.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Article","sectionarticle"}, true, new Callable<List<SectionWithArticle>>() {
      @Override
      public List<SectionWithArticle> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfHeaderTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTitle");
            // Keyed by section id. Each value starts empty and is filled by the helper, so a
            // section with no articles still ends up with an empty list.
            final LongSparseArray<ArrayList<Article>> _collectionArticleList = new LongSparseArray<ArrayList<Article>>();
            while (_cursor.moveToNext()) {
              // A row with a NULL id adds no key; it gets a fresh empty list in the second pass.
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                ArrayList<Article> _tmpArticleList_1 = _collectionArticleList.get(_tmpKey);
                // Repeated ids reuse the first list, so each id is bound only once in the article
                // query.
                if (_tmpArticleList_1 == null) {
                  _tmpArticleList_1 = new ArrayList<Article>();
                  _collectionArticleList.put(_tmpKey, _tmpArticleList_1);
                }
              }
            }
            // The cursor was used up by the key pass; position -1 is before the first row, so the
            // next moveToNext reads row 0 again.
            _cursor.moveToPosition(-1);
            // Must run before the second pass, because that pass only attaches the lists that this
            // call has already filled.
            __fetchRelationshipArticleAsfrAlsatecProCopraproModelEntitiesArticle(_collectionArticleList);
            final List<SectionWithArticle> _result = new ArrayList<SectionWithArticle>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final SectionWithArticle _item;
              final SectionArticle _tmpSectionArticle;
              // A SectionArticle is built unless both columns are NULL, so a row with a NULL id
              // but a title still gets an object.
              if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfHeaderTitle))) {
                _tmpSectionArticle = new SectionArticle();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _tmpSectionArticle.setId(_tmpId);
                final String _tmpHeaderTitle;
                _tmpHeaderTitle = _cursor.getString(_cursorIndexOfHeaderTitle);
                _tmpSectionArticle.setHeaderTitle(_tmpHeaderTitle);
              }  else  {
                _tmpSectionArticle = null;
              }
              ArrayList<Article> _tmpArticleListCollection = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                // Two section rows with the same id get the same ArrayList instance.
                _tmpArticleListCollection = _collectionArticleList.get(_tmpKey_1);
              }
              // Ensures articleList is never null, even for a row with a NULL id.
              if (_tmpArticleListCollection == null) {
                _tmpArticleListCollection = new ArrayList<Article>();
              }
              _item = new SectionWithArticle();
              _item.sectionArticle = _tmpSectionArticle;
              _item.articleList = _tmpArticleListCollection;
              _result.add(_item);
            }
            // Commits only after every item is built; an exception skips this, and endTransaction
            // in the finally block then ends the transaction without committing.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<SectionWithArticle>> getAllCatalogueRX() {
    final String _sql = "SELECT * FROM sectionarticle";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createSingle runs the Callable for each subscription. There is no invalidation tracking
    // here, so each subscriber gets one snapshot and no later updates.
    return RxRoom.createSingle(new Callable<List<SectionWithArticle>>() {
      @Override
      public List<SectionWithArticle> call() throws Exception {
        // Same passes as getSectionsWithArticles, but without a transaction. A write to Article
        // between the section read and the article query can therefore show up in the lists.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHeaderTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTitle");
          final LongSparseArray<ArrayList<Article>> _collectionArticleList = new LongSparseArray<ArrayList<Article>>();
          while (_cursor.moveToNext()) {
            if (!_cursor.isNull(_cursorIndexOfId)) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<Article> _tmpArticleList_1 = _collectionArticleList.get(_tmpKey);
              if (_tmpArticleList_1 == null) {
                _tmpArticleList_1 = new ArrayList<Article>();
                _collectionArticleList.put(_tmpKey, _tmpArticleList_1);
              }
            }
          }
          _cursor.moveToPosition(-1);
          __fetchRelationshipArticleAsfrAlsatecProCopraproModelEntitiesArticle(_collectionArticleList);
          final List<SectionWithArticle> _result = new ArrayList<SectionWithArticle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SectionWithArticle _item;
            final SectionArticle _tmpSectionArticle;
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfHeaderTitle))) {
              _tmpSectionArticle = new SectionArticle();
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              _tmpSectionArticle.setId(_tmpId);
              final String _tmpHeaderTitle;
              _tmpHeaderTitle = _cursor.getString(_cursorIndexOfHeaderTitle);
              _tmpSectionArticle.setHeaderTitle(_tmpHeaderTitle);
            }  else  {
              _tmpSectionArticle = null;
            }
            ArrayList<Article> _tmpArticleListCollection = null;
            if (!_cursor.isNull(_cursorIndexOfId)) {
              final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpArticleListCollection = _collectionArticleList.get(_tmpKey_1);
            }
            // As in the LiveData query, every item gets a non-null list.
            if (_tmpArticleListCollection == null) {
              _tmpArticleListCollection = new ArrayList<Article>();
            }
            _item = new SectionWithArticle();
            _item.sectionArticle = _tmpSectionArticle;
            _item.articleList = _tmpArticleListCollection;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the Callable is collected, since each subscription reruns the same
        // query.
        _statement.release();
      }
    });
  }

  /**
   * Fills each list in _map, where the key is a section id, with the Article rows whose origin
   * equals that key. The lists are changed in place, so callers see the results through the arrays
   * they already hold. The method returns nothing.
   */
  private void __fetchRelationshipArticleAsfrAlsatecProCopraproModelEntitiesArticle(
      final LongSparseArray<ArrayList<Article>> _map) {
    // With no keys there is nothing to match, and no query is sent.
    if (_map.isEmpty()) {
      return;
    }
    // Split the keys into batches that fit SQLite's bind parameter limit
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Example with a limit of 999 and 2,500 keys: full batches of 999 and 999 are fetched inside
      // the loop, and the remaining 502 are fetched after it.
      LongSparseArray<ArrayList<Article>> _tmpInnerMap = new LongSparseArray<ArrayList<Article>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The batch map holds the caller's own list objects, so rows fetched per batch land in the
        // lists the caller holds.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch has exactly the limit, so the recursive call skips this branch and runs the
        // query directly.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipArticleAsfrAlsatecProCopraproModelEntitiesArticle(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Article>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last partial batch, if any keys are left over.
      if (_tmpIndex > 0) {
        __fetchRelationshipArticleAsfrAlsatecProCopraproModelEntitiesArticle(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // origin is the Article column that links an article to a section id.
    _stringBuilder.append("SELECT `id`,`title`,`text`,`order`,`pdf_link`,`pdf_name`,`pdf_date`,`img_link`,`img_name`,`origin`,`pdf_link_api`,`img_link_api`,`pdf_action` FROM `Article` WHERE `origin` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per key, matching the placeholders appended above.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // LongSparseArray keeps its keys sorted, so the ids are bound in ascending order.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "origin");
      // Without an origin column no row can be matched to a section, so every list stays empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfPdfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_link");
      final int _cursorIndexOfPdfName = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_name");
      final int _cursorIndexOfPdfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_date");
      final int _cursorIndexOfImgLink = CursorUtil.getColumnIndexOrThrow(_cursor, "img_link");
      final int _cursorIndexOfImgName = CursorUtil.getColumnIndexOrThrow(_cursor, "img_name");
      final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
      final int _cursorIndexOfPdfLinkApi = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_link_api");
      final int _cursorIndexOfImgLinkApi = CursorUtil.getColumnIndexOrThrow(_cursor, "img_link_api");
      final int _cursorIndexOfPdfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf_action");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          // get returns null for an origin that is not among the keys, and such a row is skipped.
          final ArrayList<Article> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Article _item_1;
            _item_1 = new Article();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item_1.setTitle(_tmpTitle);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            _item_1.setText(_tmpText);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _item_1.setOrder(_tmpOrder);
            final String _tmpPdf_link;
            _tmpPdf_link = _cursor.getString(_cursorIndexOfPdfLink);
            _item_1.setPdf_link(_tmpPdf_link);
            final String _tmpPdf_name;
            _tmpPdf_name = _cursor.getString(_cursorIndexOfPdfName);
            _item_1.setPdf_name(_tmpPdf_name);
            final String _tmpPdf_date;
            _tmpPdf_date = _cursor.getString(_cursorIndexOfPdfDate);
            _item_1.setPdf_date(_tmpPdf_date);
            final String _tmpImg_link;
            _tmpImg_link = _cursor.getString(_cursorIndexOfImgLink);
            _item_1.setImg_link(_tmpImg_link);
            final String _tmpImg_name;
            _tmpImg_name = _cursor.getString(_cursorIndexOfImgName);
            _item_1.setImg_name(_tmpImg_name);
            final int _tmpOrigin;
            // origin is read as an int here, while the same column is read as a long above for the
            // map lookup.
            _tmpOrigin = _cursor.getInt(_cursorIndexOfOrigin);
            _item_1.setOrigin(_tmpOrigin);
            final String _tmpPdf_link_api;
            _tmpPdf_link_api = _cursor.getString(_cursorIndexOfPdfLinkApi);
            _item_1.setPdf_link_api(_tmpPdf_link_api);
            final String _tmpImg_link_api;
            _tmpImg_link_api = _cursor.getString(_cursorIndexOfImgLinkApi);
            _item_1.setImg_link_api(_tmpImg_link_api);
            final String _tmpPdf_action;
            _tmpPdf_action = _cursor.getString(_cursorIndexOfPdfAction);
            _item_1.setPdf_action(_tmpPdf_action);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
