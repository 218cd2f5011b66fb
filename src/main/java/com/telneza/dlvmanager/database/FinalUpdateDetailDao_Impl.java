/*
 * Implements FinalUpdateDetailDao over a RoomDatabase for final_update_detail_table, binding and
 * reading columns in one fixed order: _id, code, update_at, relation, type. The constructor builds
 * the insert and update adapters and a shared delete statement once. The write methods wrap these
 * in Completables that run inside a transaction only when subscribed. The two reads bind their
 * arguments at call time and return Singles that run the query on each subscription, mapping rows
 * to FinalUpdateDetailEntity objects.
 */
package com.telneza.dlvmanager.database;

import android.database.Cursor;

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

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FinalUpdateDetailDao_Impl implements FinalUpdateDetailDao {
  // Database shared by every adapter and query; all transactions below begin and end on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FinalUpdateDetailEntity> __insertionAdapterOfFinalUpdateDetailEntity;

  private final EntityDeletionOrUpdateAdapter<FinalUpdateDetailEntity> __updateAdapterOfFinalUpdateDetailEntity;

  // Reused across calls: each delete acquires the statement and must release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFinalUpdateDetail;

  public FinalUpdateDetailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFinalUpdateDetailEntity = new EntityInsertionAdapter<FinalUpdateDetailEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that breaks a uniqueness constraint, such as an equal _id, is
        // deleted and the new row written in its place, instead of the insert failing.
        return "INSERT OR REPLACE INTO `final_update_detail_table` (`_id`,`code`,`update_at`,`relation`,`type`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FinalUpdateDetailEntity value) {
        // Placeholder indices 1 to 5 follow the column list in the query; a null field is bound as
        // SQL NULL, since every placeholder needs a value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getUpdate_at() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUpdate_at());
        }
        if (value.getRelation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRelation());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
      }
    };
    this.__updateAdapterOfFinalUpdateDetailEntity = new EntityDeletionOrUpdateAdapter<FinalUpdateDetailEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, once as the new _id and once in the WHERE clause to pick the row,
        // so the row keeps the id it was matched by.
        return "UPDATE OR REPLACE `final_update_detail_table` SET `_id` = ?,`code` = ?,`update_at` = ?,`relation` = ?,`type` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FinalUpdateDetailEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getUpdate_at() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUpdate_at());
        }
        if (value.getRelation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRelation());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        // With a null id the WHERE clause becomes _id = NULL, which matches no row in SQL, so that
        // entity is not updated and no error is raised.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllFinalUpdateDetail = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM final_update_detail_table";
        return _query;
      }
    };
  }

  @Override
  public Completable insertFinalUpdateDetailEntity(
      final FinalUpdateDetailEntity... finalUpdateDetailEntities) {
    // Nothing runs until the Completable is subscribed, and each subscription repeats the insert.
    // All given entities go in one transaction: if any insert throws, setTransactionSuccessful is
    // skipped, endTransaction rolls back the whole batch and the error reaches the subscriber.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfFinalUpdateDetailEntity.insert(finalUpdateDetailEntities);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateFinalUpdateDetailEntity(
      final FinalUpdateDetailEntity... finalUpdateDetailEntities) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // The changed-row count from handleMultiple is not returned; the Completable only
          // signals completion or error.
          __updateAdapterOfFinalUpdateDetailEntity.handleMultiple(finalUpdateDetailEntities);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteAllFinalUpdateDetail() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Acquired before the transaction and released in the finally after endTransaction, so the
        // statement goes back for reuse even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFinalUpdateDetail.acquire();
        __db.beginTransaction();
        try {
          // The statement has no WHERE clause, so every row in the table is removed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllFinalUpdateDetail.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<List<FinalUpdateDetailEntity>> getFinalUpdateDetailEntities() {
    final String _sql = "SELECT * FROM final_update_detail_table";
    // Acquired when this method is called, not on subscription, and released only in the
    // callable's finalize, so one Single can be subscribed repeatedly against the same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<FinalUpdateDetailEntity>>() {
      @Override
      public List<FinalUpdateDetailEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the mapping does not depend on the column order of
          // SELECT *; a missing column throws and the Single fails with that error.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // Sized from the row count so the list need not grow; an empty table gives an empty
          // list, not an error.
          final List<FinalUpdateDetailEntity> _result = new ArrayList<FinalUpdateDetailEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FinalUpdateDetailEntity _item;
            _item = new FinalUpdateDetailEntity();
            final Long _tmpId;
            // Cursor.getLong returns a primitive and cannot give null, so this NULL check is what
            // keeps a null _id as null in the entity.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            _item.setCode(_tmpCode);
            final String _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getString(_cursorIndexOfUpdateAt);
            _item.setUpdate_at(_tmpUpdate_at);
            final String _tmpRelation;
            _tmpRelation = _cursor.getString(_cursorIndexOfRelation);
            _item.setRelation(_tmpRelation);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even when a column lookup or row mapping
          // throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<FinalUpdateDetailEntity> getFinalUpdateDetailEntityByCodeAndType(final String code,
      final String type) {
    final String _sql = "SELECT * FROM final_update_detail_table WHERE code = ? AND type = ? LIMIT 1";
    // Arguments are bound here, at call time, so the values passed to this method are used on
    // every later subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null code or type is bound as NULL, and code = NULL never matches in SQL, so the query
    // finds no row and the Single fails with EmptyResultSetException.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    return RxRoom.createSingle(new Callable<FinalUpdateDetailEntity>() {
      @Override
      public FinalUpdateDetailEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "relation");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final FinalUpdateDetailEntity _result;
          // LIMIT 1 leaves at most one row; with no ORDER BY, SQLite decides which row comes back
          // when several share code and type.
          if(_cursor.moveToFirst()) {
            _result = new FinalUpdateDetailEntity();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            _result.setCode(_tmpCode);
            final String _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getString(_cursorIndexOfUpdateAt);
            _result.setUpdate_at(_tmpUpdate_at);
            final String _tmpRelation;
            _tmpRelation = _cursor.getString(_cursorIndexOfRelation);
            _result.setRelation(_tmpRelation);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _result.setType(_tmpType);
          } else {
            _result = null;
          }
          // An RxJava Single cannot emit null, so a missing row is reported as an
          // EmptyResultSetException error carrying the SQL text.
          if(_result == null) {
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
}
