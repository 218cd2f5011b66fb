/*
 * Room data access for the photes table. Each method returns an RxJava Single or Completable that
 * does its database work only when subscribed. Photos are found or removed by owner key (error_no,
 * entityId or lowTempCageRecordEntityId), by task or by filename. Setting error_no on an owner's
 * photos is what makes them visible to the queries that require a non-null error_no.
 */
package com.telneza.dlvmanager.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface PhotoDao {
    /**
     * A list query that matches no rows emits an empty list, not an error.
     */
    @Query("SELECT * FROM photes")
    Single<List<PhotoEntity>> getPhotoEntitiesAll();

    /**
     * Equality with a null argument is never true in SQL, so passing null returns no rows, not the
     * photos whose error_no is NULL.
     */
    @Query("SELECT * FROM photes WHERE error_no = :error_no")
    Single<List<PhotoEntity>> getPhotoEntitiesByErrorNo(String error_no);

    @Query("SELECT * FROM photes WHERE entityId = :entityId")
    Single<List<PhotoEntity>> getPhotoEntitiesByEntityId(Long entityId);

    @Query("SELECT * FROM photes WHERE lowTempCageRecordEntityId = :lowTempCageRecordEntityId")
    Single<List<PhotoEntity>> getPhotoEntitiesByLowTempCageId(Long lowTempCageRecordEntityId);

    /**
     * The "For…" queries select by the task the screens write; the two below leave out the photos
     * of drafts not yet sent, which have no error_no to upload under.
     */
    @Query("SELECT * FROM photes WHERE task = 'shipDelivery' AND type = :type AND error_no IS NOT NULL")
    Single<List<PhotoEntity>> getPhotoEntitiesForShipDeliveryByType(String type);

    @Query("SELECT * FROM photes WHERE task = 'lowTempCage' AND error_no IS NOT NULL")
    Single<List<PhotoEntity>> getPhotoEntitiesForLowTempCage();

    /**
     * Unlike the two queries above, these four task queries have no error_no filter, so they also
     * return rows whose error_no is still NULL.
     */
    @Query("SELECT * FROM photes WHERE task = 'carCheck'")
    Single<List<PhotoEntity>> getPhotoEntitiesForCarCheck();

    @Query("SELECT * FROM photes WHERE task = 'carError'")
    Single<List<PhotoEntity>> getPhotoEntitiesForCarError();

    @Query("SELECT * FROM photes WHERE task = 'stackerCheck'")
    Single<List<PhotoEntity>> getPhotoEntitiesForStackerCheck();

    @Query("SELECT * FROM photes WHERE task = 'stackerError'")
    Single<List<PhotoEntity>> getPhotoEntitiesForStackerError();

    /**
     * Rows whose id is null get new ids. A row whose id already exists replaces the stored row
     * entirely, every column included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertPhotoEntities(ArrayList<PhotoEntity> photoEntities);

    /**
     * IN with a single bound value acts as equality. The list form below expands to one
     * placeholder per element.
     */
    @Query("DELETE FROM photes WHERE id IN (:id)")
    Completable deletePhotoById(Long id);

    @Query("DELETE FROM photes WHERE id IN (:id)")
    Completable deletePhotoByIds(List<Long> id);

    @Query("DELETE FROM photes WHERE lowTempCageRecordEntityId IN (:lowTempCageRecordEntityId)")
    Completable deletePhotoByLowTempCageId(Long lowTempCageRecordEntityId);

    @Query("DELETE FROM photes WHERE entityId IN (:entityId)")
    Completable deletePhotoByEntityId(Long entityId);

    /**
     * Removes every row with that filename if several rows share it.
     */
    @Query("DELETE FROM photes WHERE filename IN (:fileName)")
    Completable deletePhotoByFileName(String fileName);

    @Query("DELETE FROM photes WHERE error_no IN (:error_no)")
    Completable deletePhotoByErrorNo(String error_no);

    @Query("DELETE FROM photes WHERE error_no IN (:error_no)")
    Completable deletePhotoByErrorNos(List<String> error_no);

    /**
     * Attaches the error number to all photos of one entity at once, which makes them visible to
     * the error_no IS NOT NULL queries above.
     */
    @Query("UPDATE photes SET error_no = :error_no WHERE entityId = :entityId")
    Completable updateErrorNoByByEntityId(String error_no, Long entityId);

    /**
     * Clears every photo that has not yet received an error number.
     */
    @Query("DELETE FROM photes WHERE error_no IS NULL")
    Completable deletePhotoWhereErrorNoIsNull();

    @Query("UPDATE photes SET error_no = :error_no WHERE lowTempCageRecordEntityId = :lowTempCageRecordEntityId")
    Completable updateErrorNoByLowTempCageRecordEntityId(String error_no, Long lowTempCageRecordEntityId);

    @Query("UPDATE photes SET resend_count = :resend_count WHERE filename = :filename")
    Completable updateResendCountByFileName(Integer resend_count, String filename);

    /**
     * Removes only rows whose count equals exactly 5. Rows with a NULL count or any other value
     * stay.
     */
    @Query("DELETE FROM photes WHERE resend_count = 5")
    Completable deletePhotoByResendCount();
}
