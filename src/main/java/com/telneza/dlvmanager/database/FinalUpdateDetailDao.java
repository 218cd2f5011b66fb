package com.telneza.dlvmanager.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface FinalUpdateDetailDao {

    /**
     * Insert entities into the database. If an entity already exists, replace it.
     *
     * @param finalUpdateDetailEntities the entities to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertFinalUpdateDetailEntity(FinalUpdateDetailEntity... finalUpdateDetailEntities);

    /**
     * Update entities.
     *
     * @param finalUpdateDetailEntities entities to be updated.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable updateFinalUpdateDetailEntity(FinalUpdateDetailEntity... finalUpdateDetailEntities);

    /**
     * Removes every row. Like all Completable methods here, nothing runs until the result is
     * subscribed.
     */
    @Query("DELETE FROM final_update_detail_table")
    Completable deleteAllFinalUpdateDetail();

    @Query("SELECT * FROM final_update_detail_table")
    Single<List<FinalUpdateDetailEntity>> getFinalUpdateDetailEntities();

    /**
     * If several rows share code and type, LIMIT 1 yields just one of them. With no match, the
     * Single fails with EmptyResultSetException. A null argument never matches, because "= NULL"
     * is never true in SQL.
     */
    @Query("SELECT * FROM final_update_detail_table WHERE code = :code AND type = :type LIMIT 1")
    Single<FinalUpdateDetailEntity> getFinalUpdateDetailEntityByCodeAndType(String code, String type);
}
