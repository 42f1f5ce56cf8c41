package info.soltaro.advancedAudioStream.BackEnd;

import a.a.c.a.f.d_2;
import a.a.c.b.e;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppDatabase_Impl extends AppDatabase {
  @Override
  public a.a.c.a.c_2 a(final a.a.c.b.a_2 configuration) {
    final e _openHelper = new e(configuration, new e.a_2(2) {
      @Override
      public void a(final a.a.c.a.b_2 _db) {
        final a.a.c.a.f.b_2 _frameworkDb = (a.a.c.a.f.b_2) _db;
        _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `DeviceSaved` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ip` TEXT, `dateLastSeen` TEXT)");
        _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed id 42 with INSERT OR REPLACE keeps a single row. The hash must equal the first
        // string passed alongside the callbacks below, or the two no longer agree.
        _frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"aaddc376af8f22e40323bee091cf8464\")");
      }

      // Drops DeviceSaved, and with it every stored row.
      @Override
      public void b(final a.a.c.a.b_2 _db) {
        ((a.a.c.a.f.b_2) _db).b.execSQL("DROP TABLE IF EXISTS `DeviceSaved`");
      }

      // Builds the expected DeviceSaved schema, reads the real one from SQLite, and throws if the
      // two differ.
      @Override
      public void c(final a.a.c.a.b_2 _db) {
        final HashMap<String, a.a.c.b.g.a_2.a_3> _columnsDeviceSaved = new HashMap<String, a.a.c.b.g.a_2.a_3>(3);
        _columnsDeviceSaved.put("uid", new a.a.c.b.g.a_2.a_3("uid", "INTEGER", true, 1));
        _columnsDeviceSaved.put("ip", new a.a.c.b.g.a_2.a_3("ip", "TEXT", false, 0));
        _columnsDeviceSaved.put("dateLastSeen", new a.a.c.b.g.a_2.a_3("dateLastSeen", "TEXT", false, 0));
        final HashSet<a.a.c.b.g.a_2.b_2> _foreignKeysDeviceSaved = new HashSet<a.a.c.b.g.a_2.b_2>(0);
        final HashSet<a.a.c.b.g.a_2.d_2> _indicesDeviceSaved = new HashSet<a.a.c.b.g.a_2.d_2>(0);
        final a.a.c.b.g.a_2 _infoDeviceSaved = new a.a.c.b.g.a_2("DeviceSaved", _columnsDeviceSaved, _foreignKeysDeviceSaved, _indicesDeviceSaved);

        // Read the columns the table currently has
        final a.a.c.a.f.b_2 _frameworkDb = (a.a.c.a.f.b_2) _db;
        final Cursor _columnCursor = _frameworkDb.a("PRAGMA table_info(`DeviceSaved`)");
        final Map<String, a.a.c.b.g.a_2.a_3> _existingColumns = new HashMap<String, a.a.c.b.g.a_2.a_3>();
        try {
          // A missing table yields no columns, so the map stays empty and the comparison below
          // fails.
          if (_columnCursor.getColumnCount() > 0) {
            final int _nameIndex = _columnCursor.getColumnIndex("name");
            final int _typeIndex = _columnCursor.getColumnIndex("type");
            final int _notNullIndex = _columnCursor.getColumnIndex("notnull");
            final int _pkIndex = _columnCursor.getColumnIndex("pk");
            while (_columnCursor.moveToNext()) {
              final String _name = _columnCursor.getString(_nameIndex);
              final String _type = _columnCursor.getString(_typeIndex);
              final boolean _notNull = _columnCursor.getInt(_notNullIndex) != 0;
              final int _primaryKeyPosition = _columnCursor.getInt(_pkIndex);
              _existingColumns.put(_name, new a.a.c.b.g.a_2.a_3(_name, _type, _notNull, _primaryKeyPosition));
            }
          }
        } finally {
          // Closed in finally so the cursor is released even when a read throws.
          _columnCursor.close();
        }

        // Read the foreign keys the table currently has
        final Set<a.a.c.b.g.a_2.b_2> _existingForeignKeys = new HashSet<a.a.c.b.g.a_2.b_2>();
        final Cursor _foreignKeyCursor = _frameworkDb.a("PRAGMA foreign_key_list(`DeviceSaved`)");
        try {
          final int _idIndex = _foreignKeyCursor.getColumnIndex("id");
          final int _seqIndex = _foreignKeyCursor.getColumnIndex("seq");
          final int _tableIndex = _foreignKeyCursor.getColumnIndex("table");
          final int _onDeleteIndex = _foreignKeyCursor.getColumnIndex("on_delete");
          final int _onUpdateIndex = _foreignKeyCursor.getColumnIndex("on_update");
          // All key columns are read once up front, then grouped per foreign key in the loop.
          final List<a.a.c.b.g.a_2.c_2> _keyColumns = a.a.c.b.g.a_2.a(_foreignKeyCursor);
          final int _count = _foreignKeyCursor.getCount();
          for (int _position = 0; _position < _count; _position++) {
            _foreignKeyCursor.moveToPosition(_position);
            // SQLite returns one row per column of a composite key. Only the seq 0 row starts a
            // key, so each key is added once.
            if (_foreignKeyCursor.getInt(_seqIndex) == 0) {
              final int _id = _foreignKeyCursor.getInt(_idIndex);
              final List<String> _fromColumns = new ArrayList<String>();
              final List<String> _toColumns = new ArrayList<String>();
              for (a.a.c.b.g.a_2.c_2 _keyColumn : _keyColumns) {
                if (_keyColumn.b == _id) {
                  _fromColumns.add(_keyColumn.d);
                  _toColumns.add(_keyColumn.e);
                }
              }
              _existingForeignKeys.add(new a.a.c.b.g.a_2.b_2(_foreignKeyCursor.getString(_tableIndex),
                      _foreignKeyCursor.getString(_onDeleteIndex), _foreignKeyCursor.getString(_onUpdateIndex), _fromColumns, _toColumns));
            }
          }
        } finally {
          _foreignKeyCursor.close();
        }

        // Read the indices the table currently has; null if they cannot be read completely
        final Cursor _indexCursor = _frameworkDb.a("PRAGMA index_list(`DeviceSaved`)");
        HashSet<a.a.c.b.g.a_2.d_2> _existingIndices = null;
        try {
          final int _nameIndex = _indexCursor.getColumnIndex("name");
          final int _originIndex = _indexCursor.getColumnIndex("origin");
          final int _uniqueIndex = _indexCursor.getColumnIndex("unique");
          // If any of these columns is absent, the indices stay null instead of being a partial
          // set.
          if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
            final HashSet<a.a.c.b.g.a_2.d_2> _readIndices = new HashSet<a.a.c.b.g.a_2.d_2>();
            boolean _complete = true;
            while (_indexCursor.moveToNext()) {
              // Only indices made by CREATE INDEX (origin "c") are compared. Ones SQLite creates
              // for UNIQUE or PRIMARY KEY are skipped.
              if (!"c".equals(_indexCursor.getString(_originIndex))) {
                continue;
              }
              final a.a.c.b.g.a_2.d_2 _index = a.a.c.b.g.a_2.a(_frameworkDb, _indexCursor.getString(_nameIndex),
                      _indexCursor.getInt(_uniqueIndex) == 1);
              // One index that cannot be read makes the whole set null rather than incomplete.
              if (_index == null) {
                _complete = false;
                break;
              }
              _readIndices.add(_index);
            }
            if (_complete) {
              _existingIndices = _readIndices;
            }
          }
        } finally {
          _indexCursor.close();
        }

        final a.a.c.b.g.a_2 _existingDeviceSaved = new a.a.c.b.g.a_2("DeviceSaved", _existingColumns, _existingForeignKeys, _existingIndices);
        // Any difference in columns, keys or indices stops startup, and the message prints both
        // descriptions.
        if (!_infoDeviceSaved.equals(_existingDeviceSaved)) {
          throw new IllegalStateException("Migration didn't properly handle DeviceSaved(info.soltaro.advancedAudioStream.BackEnd.DeviceSaved).\n"
                  + " Expected:\n" + _infoDeviceSaved + "\n"
                  + " Found:\n" + _existingDeviceSaved);
        }
      }
    }, "aaddc376af8f22e40323bee091cf8464", "5fc245361079de427fc80935f0a78ff3");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // The context is checked only here, after the open helper has been built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final a.a.c.a.c_2.b_2 _sqliteConfig = new a.a.c.a.c_2.b_2(_context, _name, _openHelper);
    return ((d_2) configuration.a).a(_sqliteConfig);
  }

  @Override
  public a.a.c.b.b_2 b() {
    return new a.a.c.b.b_2(this, "DeviceSaved");
  }
}
