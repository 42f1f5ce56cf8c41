/*
 * Builds the SQLite open helper for a Room database that holds one table, DeviceSaved, with an
 * autoincrement uid key and nullable ip and dateLastSeen text columns. createOpenHelper wraps a
 * RoomOpenHelper delegate whose callbacks create or drop that table, record the identity hash in
 * room_master_table, and compare the live DeviceSaved schema with the expected one after a
 * migration. onOpen stores the opened database and starts invalidation tracking on it, using the
 * tracker that createInvalidationTracker builds to watch DeviceSaved. The configuration's context
 * must be non-null, and the final helper comes from the configured factory.
 */
package info.soltaro.advancedAudioStream.BackEnd;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The 2 passed to the delegate is the schema version of this database.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceSaved` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ip` TEXT, `dateLastSeen` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed id 42 with INSERT OR REPLACE keeps a single row. The hash must equal the
        // string passed alongside the callbacks below, or the two no longer agree.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"aaddc376af8f22e40323bee091cf8464\")");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Only DeviceSaved is dropped; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `DeviceSaved`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // Keeps the opened database in the inherited mDatabase field before invalidation tracking
        // is initialized on it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public void validateMigration(final SupportSQLiteDatabase _db) {
        // Expected schema: uid is the NOT NULL primary key at position 1, while ip and
        // dateLastSeen are nullable and not part of the key.
        final HashMap<String, TableInfo.Column> _columnsDeviceSaved = new HashMap<String, TableInfo.Column>(3);
        _columnsDeviceSaved.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsDeviceSaved.put("ip", new TableInfo.Column("ip", "TEXT", false, 0));
        _columnsDeviceSaved.put("dateLastSeen", new TableInfo.Column("dateLastSeen", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceSaved = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceSaved = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceSaved = new TableInfo("DeviceSaved", _columnsDeviceSaved, _foreignKeysDeviceSaved, _indicesDeviceSaved);

        final TableInfo _existingDeviceSaved = TableInfo.read(_db, "DeviceSaved");
        // Any difference in columns, types, nullability, key, foreign keys or indices fails the
        // open, and the message prints both schemas.
        if (!_infoDeviceSaved.equals(_existingDeviceSaved)) {
          throw new IllegalStateException("Migration didn't properly handle DeviceSaved(info.soltaro.advancedAudioStream.BackEnd.DeviceSaved).\n"
                  + " Expected:\n" + _infoDeviceSaved + "\n"
                  + " Found:\n" + _existingDeviceSaved);
        }
      }
    }, "aaddc376af8f22e40323bee091cf8464");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Checked before the SQLite configuration is built, because the builder needs the context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name)
        .callback(_openHelper)
        .build();
    // The configured factory creates the real helper, with _openHelper as its callback so the
    // delegate runs on create, open and upgrade.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Only the DeviceSaved table is tracked for changes.
    return new InvalidationTracker(this, "DeviceSaved");
  }
}
