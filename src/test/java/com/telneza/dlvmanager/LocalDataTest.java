/*
 * Tests two local stores under Robolectric. The first is LocalSet's login settings, which must
 * survive a fresh LocalSet while the password stays out of plain text in SharedPreferences. The
 * second is the LowTempCageRecord DAO, whose RxJava results the tests block on. The AppDatabase
 * singleton is closed and cleared after each test.
 */
package com.telneza.dlvmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.LowTempCageRecordDao;
import com.telneza.dlvmanager.database.LowTempCageRecordEntity;
import com.telneza.dlvmanager.utils.KeyStoreHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * Local state: the login kept in LocalSet (account and password through KeyStoreHelper) and the
 * Room database with a hand-written DAO.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    /**
     * Robolectric gives each test a fresh application, so preferences written by one test do not
     * reach another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** AppDatabase is a process-wide singleton; each test gets its own. */
    @After
    public void closeDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        // The instance is null when the test never opened the database, and then there is nothing
        // to close.
        if (db != null) {
            db.close();
            field.set(null, null);
        }
    }

    @Test
    public void localSetKeepsLoginEncrypted() {
        LocalSet first = new LocalSet(app);
        // On a fresh install LocalSet reads as logged out with an empty account, not null.
        assertFalse(first.isLoginFlag());
        assertEquals("", first.getAccount());

        first.setLoginFlag(true);
        first.setKeepLogin(true);
        first.setAccount("driver01");
        first.setPassword("密碼123");
        // The values are checked only after a second LocalSet re-reads them, so this call must
        // persist every field set above.
        first.saveSet();

        // Reads the raw value under the key password: it must be non-empty and must not contain
        // the plain password.
        String stored = app.getSharedPreferences("LocalSet", Context.MODE_PRIVATE).getString("password", "");
        assertFalse(stored.isEmpty() || stored.contains("密碼123"));
        LocalSet again = new LocalSet(app);
        assertTrue(again.isLoginFlag() && again.isKeepLogin());
        assertEquals("driver01", again.getAccount());
        // The round trip includes non-ASCII characters, which must come back unchanged.
        assertEquals("密碼123", again.getPassword());

        KeyStoreHelper helper = new KeyStoreHelper(app);
        // decrypt returns an empty string, without throwing, both for empty input and for a Base64
        // value that encrypt did not produce.
        assertEquals("", helper.decrypt(""));
        assertEquals("", helper.decrypt("bm90IGVuY3J5cHRlZCBhdCBhbGw="));
    }

    @Test
    public void lowTempCageRecordsRoundTripByUser() {
        LowTempCageRecordDao dao = AppDatabase.getInstance(app).getLowTempCageRecordDao();
        // subscribeOn(io) keeps the work off the main thread, which Room rejects by default;
        // blockingGet waits for the generated row id.
        Long older = dao.insertLowTempCageRecordEntity(record("王小明", "2024-04-01 08:00:00", "籠門破損"))
                .subscribeOn(Schedulers.io()).blockingGet();
        Long newer = dao.insertLowTempCageRecordEntity(record("王小明", "2024-04-02 08:00:00", null))
                .subscribeOn(Schedulers.io()).blockingGet();
        dao.insertLowTempCageRecordEntity(record("陳大同", "2024-04-03 08:00:00", null))
                .subscribeOn(Schedulers.io()).blockingGet();

        // Only the two rows of the first user come back, and the row inserted second, with the
        // later report_time, is first.
        List<LowTempCageRecordEntity> rows = dao.getLowTempCageRecordEntities("王小明").subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(2, rows.size());
        assertEquals(newer, rows.get(0).getId());
        // The remark is read back by id; the other two rows have a null remark.
        assertEquals("籠門破損", dao.getRemarkById(older).subscribeOn(Schedulers.io()).blockingGet());

        // blockingAwait waits for the delete, after which one row of that user remains.
        dao.deleteLowTempCageRecordById(older).subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals(1, dao.getLowTempCageRecordEntities("王小明").subscribeOn(Schedulers.io()).blockingGet().size());
    }

    private static LowTempCageRecordEntity record(String user, String reportTime, String remark) {
        LowTempCageRecordEntity entity = new LowTempCageRecordEntity();
        entity.setUser(user);
        entity.setReport_time(reportTime);
        entity.setRemark(remark);
        // Every row gets the same temperature of -18, since the tests vary only user, time and
        // remark.
        entity.setTemperature(-18L);
        return entity;
    }
}
