package com.zentenix.notchscreenview.db;

import androidx.room.p_2;
import androidx.room.v_2;
import androidx.room.x_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callhistory.CallDao;
import callhistory.CallDao_Impl;
import p6.g_2;
import p6.h_2;

/**
 * Room database implementation for the call_history table; schema version 1, with no
 * auto-migrations or type-converter requirements beyond the DAO's.
 */
public final class CallDatabase_Impl extends CallDatabase {
    public volatile CallDao _callDao;

    public static List getDropCallbacks(CallDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getCreateCallbacks(CallDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static g_2 setDatabase(CallDatabase_Impl impl, g_2 database) {
        impl.mDatabase = database;
        return database;
    }

    public static void initInvalidationTracker(CallDatabase_Impl impl, g_2 database) {
        impl.internalInitInvalidationTracker(database);
    }

    public static List getOpenCallbacks(CallDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    @Override
    public h_2 createOpenHelper(androidx.room.h_2 configuration) {
        x_2 _openCallback =
                new x_2(
                        configuration,
                        new x_2.b_2(1) {
                            @Override
                            public void createAllTables(g_2 _db) {
                                _db.execSQL("CREATE TABLE IF NOT EXISTS `call_history` (`c_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `c_status` TEXT NOT NULL, `c_number` TEXT NOT NULL, `c_name` TEXT NOT NULL, `c_time` TEXT NOT NULL, `c_duration` TEXT NOT NULL)");
                                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                                // The identity hash written here must match the one passed to the
                                // open callback below, or the schema check on open fails.
                                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f062d45bb963bc00e51b8f4c5b53d2aa')");
                            }

                            @Override
                            public void dropAllTables(g_2 _db) {
                                _db.execSQL("DROP TABLE IF EXISTS `call_history`");
                                // Drop, create and open hooks all read the same mCallbacks list; a
                                // null list is skipped.
                                List<? extends v_2.b_2> _callbacks = CallDatabase_Impl.getDropCallbacks(CallDatabase_Impl.this);
                                if (_callbacks != null) {
                                    for (v_2.b_2 _callback : _callbacks) {
                                        _callback.onDestructiveMigration(_db);
                                    }
                                }
                            }

                            @Override
                            public void onCreate(g_2 _db) {
                                List<? extends v_2.b_2> _callbacks = CallDatabase_Impl.getCreateCallbacks(CallDatabase_Impl.this);
                                if (_callbacks != null) {
                                    for (v_2.b_2 _callback : _callbacks) {
                                        _callback.onCreate(_db);
                                    }
                                }
                            }

                            @Override
                            public void onOpen(g_2 _db) {
                                // The database handle and invalidation tracker must be set before
                                // open callbacks run, so callbacks can use them.
                                CallDatabase_Impl.setDatabase(CallDatabase_Impl.this, _db);
                                CallDatabase_Impl.initInvalidationTracker(CallDatabase_Impl.this, _db);
                                List<? extends v_2.b_2> _callbacks = CallDatabase_Impl.getOpenCallbacks(CallDatabase_Impl.this);
                                if (_callbacks != null) {
                                    for (v_2.b_2 _callback : _callbacks) {
                                        _callback.onOpen(_db);
                                    }
                                }
                            }

                            @Override
                            public void onPreMigrate(g_2 _db) {
                                k6.b_2.b(_db);
                            }

                            @Override
                            public void onPostMigrate(g_2 _db) {
                            }

                            @Override
                            public x_2.c_2 onValidateSchema(
                                    g_2 _db) {
                                // Expected columns must mirror the CREATE TABLE above exactly;
                                // c_id is the only primary-key column (position 1), and every
                                // column is NOT NULL.
                                final HashMap<String, k6.e_2.a_2> _columnsCallHistory = new HashMap<String, k6.e_2.a_2>(6);
                                _columnsCallHistory.put("c_id", new k6.e_2.a_2("c_id", "INTEGER", true, 1, null, 1));
                                _columnsCallHistory.put("c_status", new k6.e_2.a_2("c_status", "TEXT", true, 0, null, 1));
                                _columnsCallHistory.put("c_number", new k6.e_2.a_2("c_number", "TEXT", true, 0, null, 1));
                                _columnsCallHistory.put("c_name", new k6.e_2.a_2("c_name", "TEXT", true, 0, null, 1));
                                _columnsCallHistory.put("c_time", new k6.e_2.a_2("c_time", "TEXT", true, 0, null, 1));
                                _columnsCallHistory.put("c_duration", new k6.e_2.a_2("c_duration", "TEXT", true, 0, null, 1));
                                final HashSet _foreignKeysCallHistory = new HashSet<>(0);
                                final HashSet _indicesCallHistory = new HashSet<>(0);
                                final k6.e_2 _infoCallHistory = new k6.e_2("call_history", _columnsCallHistory, _foreignKeysCallHistory, _indicesCallHistory);
                                final k6.e_2 _existingCallHistory = k6.e_2.a(_db, "call_history");
                                // A mismatch returns a failed result with both schemas in the
                                // message instead of opening the database.
                                if (!_infoCallHistory.equals(_existingCallHistory)) {
                                    return new x_2.c_2(false, "call_history(com.zentenix.notchscreenview.modelcall.Call).\n"
                                            + " Expected:\n" + _infoCallHistory + "\n"
                                            + " Found:\n" + _existingCallHistory);
                                }
                                return new x_2.c_2(true, null);
                            }
                        },
                        "f062d45bb963bc00e51b8f4c5b53d2aa",
                        "ab5f6465d4a758edd584089a26130da1");
        // Builds the SQLite helper config from the Room configuration, attaching the open callback
        // that creates and validates tables.
        final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a)
                .c(configuration.b)
                .b(_openCallback)
                .a();
        final h_2 _helper = configuration.c.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public p_2 createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only call_history is observed; there are no shadow tables or views.
        return new p_2(this, _shadowTablesMap, _viewTables, "call_history");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, since it does blocking writes.
        super.assertNotMainThread();
        final g_2 _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `call_history`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends, even on failure; the checkpoint and VACUUM cannot
            // run inside a transaction.
            _db.r2("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped while a transaction is still active on this connection.
            if (!_db.g3()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map getRequiredTypeConverters() {
        final HashMap _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(CallDao.class, CallDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List getAutoMigrations(
            Map autoMigrationSpecs) {
        final List _autoMigrations = new ArrayList<>();
        return _autoMigrations;
    }

    @Override
    public CallDao callDao() {
        // Double-checked locking: _callDao is volatile, so only one DAO is created and every
        // caller sees the built instance.
        if (_callDao != null) {
            return _callDao;
        } else {
            synchronized (this) {
                if (_callDao == null) {
                    _callDao = new CallDao_Impl(this);
                }
                return _callDao;
            }
        }
    }
}
