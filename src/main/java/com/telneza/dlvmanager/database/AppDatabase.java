package com.telneza.dlvmanager.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's local database, one instance per process, opened on the application context.
 * FinalUpdateDetailDao and LowTempCageRecordDao come as hand-written _Impl classes, so their
 * getters return those instead of leaving them to Room.
 */
@Database(entities = {PhotoEntity.class, ItemEntity.class, FinalUpdateDetailEntity.class,
        ShipDeliveryEntity.class, LowTempCageRecordEntity.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "dlvmanager.db").build();
                }
            }
        }
        return instance;
    }

    public abstract PhotoDao getPhotoDao();

    public abstract ItemDao getItemDao();

    public abstract ShipDeliveryDao getShipDeliveryDao();

    public FinalUpdateDetailDao getFinalUpdateDetailDao() {
        return new FinalUpdateDetailDao_Impl(this);
    }

    public LowTempCageRecordDao getLowTempCageRecordDao() {
        return new LowTempCageRecordDao_Impl(this);
    }
}
