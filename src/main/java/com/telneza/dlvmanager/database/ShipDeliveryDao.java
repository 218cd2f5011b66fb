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

@Dao
public interface ShipDeliveryDao {
    @Query("SELECT * FROM shipdelivery WHERE shipDeliveryType = :shipDeliveryType AND date = :date")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntities(String shipDeliveryType,String date);

    /**
     * Each overload adds one more equality filter. A null argument matches no row, since "= NULL"
     * is never true in SQL.
     */
    @Query("SELECT * FROM shipdelivery WHERE shipDeliveryType = :shipDeliveryType AND date = :date AND car_no = :car_no AND station_no = :station_no")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntitiesByCondition(String shipDeliveryType, String date, String car_no, String station_no);

    @Query("SELECT * FROM shipdelivery WHERE shipDeliveryType = :shipDeliveryType AND date = :date AND car_no = :car_no AND station_no = :station_no AND error_no = :error_no")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntitiesByCondition(String shipDeliveryType, String date, String car_no, String station_no, String error_no);

    @Query("SELECT * FROM shipdelivery WHERE shipDeliveryType = :shipDeliveryType AND date = :date AND car_no = :car_no AND station_no = :station_no AND error_no = :error_no AND pr = :pr")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntitiesByCondition(String shipDeliveryType, String date, String car_no, String station_no, String error_no, String pr);

    /**
     * Unlike the single-entity inserts below, this one replaces rows whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertShipDeliveryEntities(ArrayList<ShipDeliveryEntity> shipDeliveryEntities);

    /**
     * Emits the new row id. Under the default ABORT strategy, a key conflict fails the Single
     * instead of replacing the row.
     */
    @Insert
    Single<Long> insertShipDeliveryEntity(ShipDeliveryEntity shipDeliveryEntities);

    @Insert
    Completable insertShipDeliveryEntity(ShipDeliveryEntity... shipDeliveryEntities);

    /**
     * Matches rows by primary key. Entities whose id is not in the table are skipped without an
     * error.
     */
    @Update
    Completable updateShipDeliveryEntity(ShipDeliveryEntity... shipDeliveryEntities);

    @Query("DELETE FROM shipdelivery WHERE id IN (:id)")
    Completable deleteShipDeliveryById(Long id);
}
