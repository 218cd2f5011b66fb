/*
 * Room data access for low_temp_cage_record_table, with results wrapped in RxJava types. Inserts,
 * updates and the delete return Completable. The id-returning insert and the two reads return
 * Single.
 */
package com.telneza.dlvmanager.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Implemented by the hand-written LowTempCageRecordDao_Impl, which AppDatabase returns.
 */
@Dao
public interface LowTempCageRecordDao {
    /**
     * REPLACE: a row whose primary key already exists is deleted and written again instead of
     * failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertLowTempCageRecordEntities(ArrayList<LowTempCageRecordEntity> entities);

    /**
     * With one entity argument, Java picks the non-varargs Single<Long> overload. This varargs one
     * is chosen for zero entities, several, or an array.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertLowTempCageRecordEntity(LowTempCageRecordEntity... entity);

    /**
     * Emits the new row id.
     */
    @Insert
    Single<Long> insertLowTempCageRecordEntity(LowTempCageRecordEntity entity);

    /**
     * Rows are matched by primary key. REPLACE settles any constraint conflict by replacing the
     * conflicting row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable updateLowTempCageRecordEntity(LowTempCageRecordEntity... entity);

    @Query("DELETE FROM low_temp_cage_record_table WHERE _id = :id")
    Completable deleteLowTempCageRecordById(Long id);

    /**
     * Only the given user's records, latest report_time first.
     */
    @Query("SELECT * FROM low_temp_cage_record_table WHERE user = :user ORDER BY report_time DESC")
    Single<List<LowTempCageRecordEntity>> getLowTempCageRecordEntities(String user);

    /**
     * Reads only the remark column of the one row with that _id.
     */
    @Query("SELECT remark FROM low_temp_cage_record_table WHERE _id = :id")
    Single<String> getRemarkById(Long id);
}
