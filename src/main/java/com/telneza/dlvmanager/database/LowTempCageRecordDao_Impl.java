/*
 * Implements LowTempCageRecordDao on a Room database, mapping LowTempCageRecordEntity objects to
 * the seventeen columns of low_temp_cage_record_table. The constructor builds four reusable
 * statements: an insert that replaces on conflict, an insert that aborts on conflict, an update
 * keyed on _id and a delete by _id. Each write method wraps one of them in a transaction inside a
 * Completable or Single. Each read binds its query when the method is called, runs it through
 * RxRoom.createSingle once subscribed, and copies cursor rows back into entities column by column.
 * No database work happens until the returned Rx object is subscribed, so the caller's schedulers
 * decide the thread.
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
public final class LowTempCageRecordDao_Impl implements LowTempCageRecordDao {
  // Shared by every adapter and query below; all transactions and cursors go through it.
  private final RoomDatabase __db;

  // Backs the list and varargs inserts; its INSERT OR REPLACE makes a row whose _id already exists
  // overwrite the stored row instead of failing.
  private final EntityInsertionAdapter<LowTempCageRecordEntity> __insertionAdapterOfLowTempCageRecordEntity;

  // Backs only the single-entity insert that reports a row id; with INSERT OR ABORT, a key
  // conflict throws, so that Single ends in an error rather than overwriting.
  private final EntityInsertionAdapter<LowTempCageRecordEntity> __insertionAdapterOfLowTempCageRecordEntity_1;

  // Writes all columns of an entity to the row whose _id matches the entity's own id.
  private final EntityDeletionOrUpdateAdapter<LowTempCageRecordEntity> __updateAdapterOfLowTempCageRecordEntity;

  // Prepared once and reused by deleteLowTempCageRecordById through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteLowTempCageRecordById;

  // All statement objects are built here, but their SQL is only prepared against the database when
  // an adapter is first used.
  public LowTempCageRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLowTempCageRecordEntity = new EntityInsertionAdapter<LowTempCageRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: _id is 1 and station_no is 17, so a
        // new column must be added to this list, to the placeholders and to bind together.
        return "INSERT OR REPLACE INTO `low_temp_cage_record_table` (`_id`,`has_error`,`car_no`,`type_cd`,`temperature`,`pallet_nums`,`middle_partition`,`waterproof_cloth`,`water_leakage`,`remark`,`user`,`report_time`,`station_cd`,`station_name`,`error_cd`,`error_descp`,`station_no`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LowTempCageRecordEntity value) {
        // Every getter returns a boxed value, so each field is null-checked: null becomes SQL NULL
        // and anything else is bound as a long or string. For example, a has_error of 1 binds as
        // long 1 at index 2.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getHas_error() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getHas_error());
        }
        if (value.getCar_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCar_no());
        }
        if (value.getType_cd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType_cd());
        }
        if (value.getTemperature() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTemperature());
        }
        if (value.getPallet_nums() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getPallet_nums());
        }
        if (value.getMiddle_partition() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMiddle_partition());
        }
        if (value.getWaterproof_cloth() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWaterproof_cloth());
        }
        if (value.getWater_leakage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWater_leakage());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRemark());
        }
        if (value.getUser() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUser());
        }
        if (value.getReport_time() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getReport_time());
        }
        if (value.getStation_cd() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getStation_cd());
        }
        if (value.getStation_name() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStation_name());
        }
        if (value.getError_cd() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getError_cd());
        }
        if (value.getError_descp() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getError_descp());
        }
        if (value.getStation_no() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStation_no());
        }
      }
    };
    this.__insertionAdapterOfLowTempCageRecordEntity_1 = new EntityInsertionAdapter<LowTempCageRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // Same column list and binding as the replace adapter; only the conflict clause differs.
        return "INSERT OR ABORT INTO `low_temp_cage_record_table` (`_id`,`has_error`,`car_no`,`type_cd`,`temperature`,`pallet_nums`,`middle_partition`,`waterproof_cloth`,`water_leakage`,`remark`,`user`,`report_time`,`station_cd`,`station_name`,`error_cd`,`error_descp`,`station_no`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LowTempCageRecordEntity value) {
        // The binding is identical to the replace adapter, so a change to the column list must be
        // made in both places.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getHas_error() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getHas_error());
        }
        if (value.getCar_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCar_no());
        }
        if (value.getType_cd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType_cd());
        }
        if (value.getTemperature() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTemperature());
        }
        if (value.getPallet_nums() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getPallet_nums());
        }
        if (value.getMiddle_partition() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMiddle_partition());
        }
        if (value.getWaterproof_cloth() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWaterproof_cloth());
        }
        if (value.getWater_leakage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWater_leakage());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRemark());
        }
        if (value.getUser() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUser());
        }
        if (value.getReport_time() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getReport_time());
        }
        if (value.getStation_cd() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getStation_cd());
        }
        if (value.getStation_name() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStation_name());
        }
        if (value.getError_cd() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getError_cd());
        }
        if (value.getError_descp() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getError_descp());
        }
        if (value.getStation_no() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStation_no());
        }
      }
    };
    this.__updateAdapterOfLowTempCageRecordEntity = new EntityDeletionOrUpdateAdapter<LowTempCageRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // Eighteen placeholders: the first seventeen set every column, and the eighteenth selects
        // the row by its current _id. OR REPLACE means a unique-constraint clash on the new values
        // deletes the conflicting row instead of failing.
        return "UPDATE OR REPLACE `low_temp_cage_record_table` SET `_id` = ?,`has_error` = ?,`car_no` = ?,`type_cd` = ?,`temperature` = ?,`pallet_nums` = ?,`middle_partition` = ?,`waterproof_cloth` = ?,`water_leakage` = ?,`remark` = ?,`user` = ?,`report_time` = ?,`station_cd` = ?,`station_name` = ?,`error_cd` = ?,`error_descp` = ?,`station_no` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LowTempCageRecordEntity value) {
        // Indexes 1 to 17 mirror the insert binding; the id is bound again at 18 for the WHERE
        // clause.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getHas_error() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getHas_error());
        }
        if (value.getCar_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCar_no());
        }
        if (value.getType_cd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType_cd());
        }
        if (value.getTemperature() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTemperature());
        }
        if (value.getPallet_nums() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getPallet_nums());
        }
        if (value.getMiddle_partition() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMiddle_partition());
        }
        if (value.getWaterproof_cloth() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWaterproof_cloth());
        }
        if (value.getWater_leakage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWater_leakage());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRemark());
        }
        if (value.getUser() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUser());
        }
        if (value.getReport_time() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getReport_time());
        }
        if (value.getStation_cd() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getStation_cd());
        }
        if (value.getStation_name() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStation_name());
        }
        if (value.getError_cd() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getError_cd());
        }
        if (value.getError_descp() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getError_descp());
        }
        if (value.getStation_no() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStation_no());
        }
        // With a null id, the WHERE clause becomes _id = NULL, which is never true in SQL, so the
        // update changes no row and does not fail.
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getId());
        }
      }
    };
    // Its single parameter is bound on each call before execution; the statement is returned for
    // reuse after the transaction ends.
    this.__preparedStmtOfDeleteLowTempCageRecordById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM low_temp_cage_record_table WHERE _id = ?";
      }
    };
  }

  @Override
  public Completable insertLowTempCageRecordEntities(final ArrayList<LowTempCageRecordEntity> entities) {
    return Completable.fromCallable(new Callable<Void>() {
      public Void call() throws Exception {
        // The transaction opens only when the Completable is subscribed, and again on each
        // subscription, because fromCallable defers the callable.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLowTempCageRecordEntity.insert(entities);
          // Skipped when insert throws, so endTransaction in the finally rolls back instead of
          // committing.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          // Always runs, so an exception never leaves the transaction open on this thread.
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertLowTempCageRecordEntity(final LowTempCageRecordEntity... entity) {
    return Completable.fromCallable(new Callable<Void>() {
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfLowTempCageRecordEntity.insert(entity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Long> insertLowTempCageRecordEntity(final LowTempCageRecordEntity entity) {
    return Single.fromCallable(new Callable<Long>() {
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The id is captured before commit; it is only returned if setTransactionSuccessful also
          // runs.
          long _result = __insertionAdapterOfLowTempCageRecordEntity_1.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateLowTempCageRecordEntity(final LowTempCageRecordEntity... entity) {
    return Completable.fromCallable(new Callable<Void>() {
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of changed rows returned by handleMultiple is discarded, so an entity whose
          // id matches no row completes without error.
          __updateAdapterOfLowTempCageRecordEntity.handleMultiple(entity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteLowTempCageRecordById(final Long id) {
    return Completable.fromCallable(new Callable<Void>() {
      public Void call() throws Exception {
        // The shared statement is taken out here and must be released in the finally; otherwise
        // later calls would have to build a new one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLowTempCageRecordById.acquire();
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, id);
        }
        // Binding happens before the transaction opens, so only the execution is inside it.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Release follows endTransaction so the statement goes back for reuse only after the
          // delete has been committed or rolled back.
          __preparedStmtOfDeleteLowTempCageRecordById.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<List<LowTempCageRecordEntity>> getLowTempCageRecordEntities(final String user) {
    // report_time is stored as text, so DESC orders by string comparison: "9" sorts before "10",
    // and timestamps only sort by time if they are written in a fixed-width format. A null user
    // binds NULL, and user = NULL matches no row.
    final String _sql = "SELECT * FROM low_temp_cage_record_table WHERE user = ? ORDER BY report_time DESC";
    // The query is acquired and bound now, when the method is called, not on subscription, so the
    // same bound user is reused on every subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    // createSingle runs the callable on each subscription and fails the Single if the callable
    // returns null; this callable always returns a list.
    return RxRoom.createSingle(new Callable<List<LowTempCageRecordEntity>>() {
      @Override
      public List<LowTempCageRecordEntity> call() throws Exception {
        // A fresh cursor per run; it is closed in the finally even if a column lookup or
        // conversion throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once by name before the loop, and a missing column
          // throws before any row is read, so SELECT * tolerates reordered columns but not renamed
          // ones.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfHasError = CursorUtil.getColumnIndexOrThrow(_cursor, "has_error");
          final int _cursorIndexOfCarNo = CursorUtil.getColumnIndexOrThrow(_cursor, "car_no");
          final int _cursorIndexOfTypeCd = CursorUtil.getColumnIndexOrThrow(_cursor, "type_cd");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfPalletNums = CursorUtil.getColumnIndexOrThrow(_cursor, "pallet_nums");
          final int _cursorIndexOfMiddlePartition = CursorUtil.getColumnIndexOrThrow(_cursor, "middle_partition");
          final int _cursorIndexOfWaterproofCloth = CursorUtil.getColumnIndexOrThrow(_cursor, "waterproof_cloth");
          final int _cursorIndexOfWaterLeakage = CursorUtil.getColumnIndexOrThrow(_cursor, "water_leakage");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
          final int _cursorIndexOfReportTime = CursorUtil.getColumnIndexOrThrow(_cursor, "report_time");
          final int _cursorIndexOfStationCd = CursorUtil.getColumnIndexOrThrow(_cursor, "station_cd");
          final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "station_name");
          final int _cursorIndexOfErrorCd = CursorUtil.getColumnIndexOrThrow(_cursor, "error_cd");
          final int _cursorIndexOfErrorDescp = CursorUtil.getColumnIndexOrThrow(_cursor, "error_descp");
          final int _cursorIndexOfStationNo = CursorUtil.getColumnIndexOrThrow(_cursor, "station_no");
          // Sized from the row count so the list does not grow during the loop.
          final List<LowTempCageRecordEntity> _result = new ArrayList<LowTempCageRecordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LowTempCageRecordEntity _item = new LowTempCageRecordEntity();
            final Long _tmpId;
            // Numeric columns are checked with isNull first, because getLong would turn NULL into
            // 0; this keeps a missing value distinct from a real zero.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final Integer _tmpHas_error;
            if (_cursor.isNull(_cursorIndexOfHasError)) {
              _tmpHas_error = null;
            } else {
              _tmpHas_error = _cursor.getInt(_cursorIndexOfHasError);
            }
            _item.setHas_error(_tmpHas_error);
            final String _tmpCar_no;
            // String columns need no null check: getString returns null for a NULL cell, which is
            // passed straight to the setter.
            _tmpCar_no = _cursor.getString(_cursorIndexOfCarNo);
            _item.setCar_no(_tmpCar_no);
            final String _tmpType_cd;
            _tmpType_cd = _cursor.getString(_cursorIndexOfTypeCd);
            _item.setType_cd(_tmpType_cd);
            final Long _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getLong(_cursorIndexOfTemperature);
            }
            _item.setTemperature(_tmpTemperature);
            final Long _tmpPallet_nums;
            if (_cursor.isNull(_cursorIndexOfPalletNums)) {
              _tmpPallet_nums = null;
            } else {
              _tmpPallet_nums = _cursor.getLong(_cursorIndexOfPalletNums);
            }
            _item.setPallet_nums(_tmpPallet_nums);
            final String _tmpMiddle_partition;
            _tmpMiddle_partition = _cursor.getString(_cursorIndexOfMiddlePartition);
            _item.setMiddle_partition(_tmpMiddle_partition);
            final String _tmpWaterproof_cloth;
            _tmpWaterproof_cloth = _cursor.getString(_cursorIndexOfWaterproofCloth);
            _item.setWaterproof_cloth(_tmpWaterproof_cloth);
            final String _tmpWater_leakage;
            _tmpWater_leakage = _cursor.getString(_cursorIndexOfWaterLeakage);
            _item.setWater_leakage(_tmpWater_leakage);
            final String _tmpRemark;
            _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            _item.setRemark(_tmpRemark);
            final String _tmpUser;
            _tmpUser = _cursor.getString(_cursorIndexOfUser);
            _item.setUser(_tmpUser);
            final String _tmpReport_time;
            _tmpReport_time = _cursor.getString(_cursorIndexOfReportTime);
            _item.setReport_time(_tmpReport_time);
            final String _tmpStation_cd;
            _tmpStation_cd = _cursor.getString(_cursorIndexOfStationCd);
            _item.setStation_cd(_tmpStation_cd);
            final String _tmpStation_name;
            _tmpStation_name = _cursor.getString(_cursorIndexOfStationName);
            _item.setStation_name(_tmpStation_name);
            final String _tmpError_cd;
            _tmpError_cd = _cursor.getString(_cursorIndexOfErrorCd);
            _item.setError_cd(_tmpError_cd);
            final String _tmpError_descp;
            _tmpError_descp = _cursor.getString(_cursorIndexOfErrorDescp);
            _item.setError_descp(_tmpError_descp);
            final String _tmpStation_no;
            _tmpStation_no = _cursor.getString(_cursorIndexOfStationNo);
            _item.setStation_no(_tmpStation_no);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is handed back only when the callable is garbage collected, so it stays
        // bound and reusable for as long as the Single can still be subscribed.
        _statement.release();
      }
    });
  }

  @Override
  public Single<String> getRemarkById(final Long id) {
    final String _sql = "SELECT remark FROM low_temp_cage_record_table WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    return RxRoom.createSingle(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // Only the first row is read, from column 0, the only column selected; _id matching is
          // expected to give at most one row.
          if (_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          // A missing row and a row whose remark is NULL both reach this throw, so a caller cannot
          // tell them apart. For example, an existing id whose remark was never set still fails
          // the Single.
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
        // Same pooled-query release as in the list query, tied to collection of the callable
        // rather than to each subscription.
        _statement.release();
      }
    });
  }
}
