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
public interface ItemDao {

    /**
     * Insert entities into the database. If an entity already exists, replace it.
     *
     * @param itemEntities the entities to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertItemEntity(ItemEntity... itemEntities);

    /**
     * Update entities.
     *
     * @param itemEntities entities to be updated.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable updateItemEntity(ItemEntity... itemEntities);

    /**
     * Returns every row of item_table. An empty table gives an empty list.
     */
    @Query("SELECT * FROM item_table")
    Single<List<ItemEntity>> getFinalUpdateDetailEntities();

    /**
     * There is no LIMIT: with several matches the Single emits one row. With none, it fails with
     * EmptyResultSetException.
     */
    @Query("SELECT * FROM item_table WHERE cate = :cate AND typeDesc = :typeDesc")
    Single<ItemEntity> getItemEntityByCateAndTypeDesc(String cate, String typeDesc);

    /**
     * Deletes every row matching both arguments. Zero matches completes without error.
     */
    @Query("DELETE FROM item_table where code = :code AND typeDesc = :typeDesc")
    Completable deleteItemByCodeAndTypeDesc(String code, String typeDesc);
}
