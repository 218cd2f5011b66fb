/*
 * Room data access for the shipdelivery table, where every read is limited to one reporter
 * (report_by) and one type. The listing queries can narrow further by a report_at range and,
 * optionally, by words in content, station number or delivery number. Inserts, an update and a
 * delete by id write rows back, all through RxJava Single or Completable.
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

@Dao
public interface ShipDeliveryDao {
    /**
     * Returns all of the user's rows of this type, with no date bound.
     */
    @Query("SELECT * FROM shipdelivery WHERE report_by = :report_by AND type = :type")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntities(String report_by, String type);

    /**
     * Each query keeps the user's rows of one type with report_at in [startDate, endDate]
     * ("yyyy-MM-dd HH:mm:ss") and adds a filter or two: content contains the words, station and
     * delivery numbers are equal. A null argument matches no row.
     */
    @Query("SELECT * FROM shipdelivery WHERE report_by = :report_by AND report_at BETWEEN :startDate AND :endDate AND type = :type")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntitiesByCondition(String report_by, String startDate, String endDate, String type);

    /**
     * The content is placed between % signs, so 'cold' becomes '%cold%'. A % or _ inside the typed
     * text also acts as a wildcard, and SQLite's LIKE ignores case for ASCII letters.
     */
    @Query("SELECT * FROM shipdelivery WHERE report_by = :report_by AND content LIKE '%' || :content || '%' AND report_at BETWEEN :startDate AND :endDate AND type = :type")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntitiesByContent(String report_by, String content, String startDate, String endDate, String type);

    @Query("SELECT * FROM shipdelivery WHERE report_by = :report_by AND delivery_no = :delivery_no AND report_at BETWEEN :startDate AND :endDate AND type = :type")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntitiesByDeliveryNo(String report_by, String delivery_no, String startDate, String endDate, String type);

    @Query("SELECT * FROM shipdelivery WHERE report_by = :report_by AND station_no = :station_no AND report_at BETWEEN :startDate AND :endDate AND type = :type")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntitiesByStationNo(String report_by, String station_no, String startDate, String endDate, String type);

    /**
     * Has the same method name as the four-argument query above, and Java picks between the two by
     * argument count.
     */
    @Query("SELECT * FROM shipdelivery WHERE report_by = :report_by AND station_no = :station_no AND delivery_no = :delivery_no AND report_at BETWEEN :startDate AND :endDate AND type = :type")
    Single<List<ShipDeliveryEntity>> getShipDeliveryEntitiesByCondition(String report_by, String station_no, String delivery_no, String startDate, String endDate, String type);

    /**
     * REPLACE overwrites a row that has the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertShipDeliveryEntities(ArrayList<ShipDeliveryEntity> shipDeliveryEntities);

    /**
     * Emits the new row id. A call with a single entity resolves to this overload rather than the
     * varargs one below, because Java tries non-varargs methods first.
     */
    @Insert
    Single<Long> insertShipDeliveryEntity(ShipDeliveryEntity shipDeliveryEntities);

    @Insert
    Completable insertShipDeliveryEntity(ShipDeliveryEntity... shipDeliveryEntities);

    /**
     * Rows are matched by primary key. An entity whose id has no row is skipped without error.
     */
    @Update
    Completable updateShipDeliveryEntity(ShipDeliveryEntity... shipDeliveryEntities);

    /**
     * Deletes at most one row, because id is the key being matched.
     */
    @Query("DELETE FROM shipdelivery WHERE id IN (:id)")
    Completable deleteShipDeliveryById(Long id);
}
