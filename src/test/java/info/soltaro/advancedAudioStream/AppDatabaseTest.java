/*
 * Verifies the Room database that the service worker opens. It checks the DeviceSaved columns and
 * the stored schema identity hash, then checks that destroying the service clears the worker's
 * reference and closes the database. Finally it builds AppDatabase directly on the same file name
 * over a hand-made version 1 table and expects Room to refuse it.
 */
package info.soltaro.advancedAudioStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.arch.persistence.room.util.TableInfo;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.TreeSet;

import app.audio.client.ServiceWorker;
import info.soltaro.advancedAudioStream.BackEnd.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    ServiceController<AdvancedAudioStreamService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void workerOpensDeviceSavedAndSchemaCheckRefusesAnotherShape() {
        service = AppHost.startService("127.0.21.1");
        ServiceWorker worker = service.get().controller;
        AppHost.idleUntil(() -> worker.database != null);
        SupportSQLiteDatabase db = worker.database.getOpenHelper().getWritableDatabase();
        // Column names pass through a TreeSet, so the expected string does not depend on the order
        // of the map's keys.
        assertEquals("[dateLastSeen, ip, uid]",
                new TreeSet<>(TableInfo.read(db, "DeviceSaved").columns.keySet()).toString());
        try (Cursor hash = db.query("SELECT identity_hash FROM room_master_table")) {
            assertTrue(hash.moveToFirst());
            assertEquals("aaddc376af8f22e40323bee091cf8464", hash.getString(0));
        }
        service.destroy();
        // Cleared after the explicit destroy so tearDown does not destroy the service a second
        // time.
        service = null;
        assertNull(worker.database);
        assertFalse(db.isOpen());

        Context context = RuntimeEnvironment.getApplication();
        // Deleting the file the worker used lets the version 1 database below start empty.
        context.deleteDatabase("database-name");
        SQLiteDatabase old = context.openOrCreateDatabase("database-name", 0, null);
        old.execSQL("CREATE TABLE DeviceSaved (uid INTEGER PRIMARY KEY, ip TEXT)");
        old.setVersion(1);
        old.close();
        AppDatabase upgraded = Room.databaseBuilder(context, AppDatabase.class, "database-name")
                .addMigrations(new Migration(1, 2) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                    }
                }).build();
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> upgraded.getOpenHelper().getWritableDatabase());
        assertTrue(e.getMessage().startsWith("Migration didn't properly handle DeviceSaved"));
    }
}
