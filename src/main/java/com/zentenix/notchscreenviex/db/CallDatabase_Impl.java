/*
 * Implements the Room database for a single call_history table by supplying an open helper, an
 * invalidation tracker, a table-clearing routine and a DAO accessor. createOpenHelper wraps an
 * anonymous delegate in a RoomOpenHelper, and the delegate creates, drops and validates the table
 * and forwards each lifecycle event to the inherited mCallbacks list. When a database opens, the
 * delegate first stores the handle and starts the invalidation tracker, and only then runs the
 * open callbacks. getCallDao builds the DAO lazily and caches it in _callDao, which every later
 * caller then reuses.
 */
package com.zentenix.notchscreenviex.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callhistory.CallDao;

/**
 * Room database implementation for the call_history table; schema version 1, with no
 * auto-migrations or type-converter requirements beyond the DAO's.
 */
public final class CallDatabase_Impl extends CallDatabase {
    /**
     * Null until the first getCallDao call, then holds the single DAO instance that every later
     * call returns.
     */
    public volatile CallDao _callDao;

    /**
     * Returns the inherited callback list, which may be null; the delegate's drop hook uses it to
     * call onDestructiveMigration on each entry.
     */
    public static List<? extends RoomDatabase.Callback> getDropCallbacks(CallDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getCreateCallbacks(CallDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Stores the opened handle in the inherited mDatabase field and also returns that same handle.
     */
    public static SupportSQLiteDatabase setDatabase(CallDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.mDatabase = database;
        return database;
    }

    /**
     * Passes the newly opened database to the inherited internalInitInvalidationTracker.
     */
    public static void initInvalidationTracker(CallDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }

    public static List<? extends RoomDatabase.Callback> getOpenCallbacks(CallDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Wraps the delegate in a RoomOpenHelper with schema version 1 and the two hash strings, then
     * lets the configuration's factory build the concrete helper; no table is touched until that
     * helper actually opens a database.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback =
                new RoomOpenHelper(
                        configuration,
                        new RoomOpenHelper.Delegate(1) {
                            // Builds call_history with six NOT NULL columns, with c_id as an
                            // autoincrementing key, plus the master table that holds the identity
                            // hash; IF NOT EXISTS makes a second run harmless.
                            @Override
                            public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
                                _db.execSQL("CREATE TABLE IF NOT EXISTS `call_history` (`c_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `c_status` TEXT NOT NULL, `c_number` TEXT NOT NULL, `c_name` TEXT NOT NULL, `c_time` TEXT NOT NULL, `c_duration` TEXT NOT NULL)");
                                // The master table keeps one row under id 42, and INSERT OR
                                // REPLACE overwrites that row instead of adding a duplicate.
                                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                                // The identity hash written here must match the one passed to the
                                // open callback below, or the schema check on open fails.
                                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f062d45bb963bc00e51b8f4c5b53d2aa')");
                            }

                            // Used for destructive migration: only call_history is dropped here
                            // while room_master_table is kept, and then every registered callback
                            // is told about the drop.
                            @Override
                            public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
                                _db.execSQL("DROP TABLE IF EXISTS `call_history`");
                                // Drop, create and open hooks all read the same mCallbacks list; a
                                // null list is skipped.
                                List<? extends RoomDatabase.Callback> _callbacks = CallDatabase_Impl.getDropCallbacks(CallDatabase_Impl.this);
                                if (_callbacks != null) {
                                    for (RoomDatabase.Callback _callback : _callbacks) {
                                        _callback.onDestructiveMigration(_db);
                                    }
                                }
                            }

                            // Forwards the creation of a fresh database to each registered
                            // callback's onCreate, in list order.
                            @Override
                            public void onCreate(@NonNull SupportSQLiteDatabase _db) {
                                List<? extends RoomDatabase.Callback> _callbacks = CallDatabase_Impl.getCreateCallbacks(CallDatabase_Impl.this);
                                if (_callbacks != null) {
                                    for (RoomDatabase.Callback _callback : _callbacks) {
                                        _callback.onCreate(_db);
                                    }
                                }
                            }

                            @Override
                            public void onOpen(@NonNull SupportSQLiteDatabase _db) {
                                // The database handle and invalidation tracker must be set before
                                // open callbacks run, so callbacks can use them.
                                CallDatabase_Impl.setDatabase(CallDatabase_Impl.this, _db);
                                CallDatabase_Impl.initInvalidationTracker(CallDatabase_Impl.this, _db);
                                List<? extends RoomDatabase.Callback> _callbacks = CallDatabase_Impl.getOpenCallbacks(CallDatabase_Impl.this);
                                if (_callbacks != null) {
                                    for (RoomDatabase.Callback _callback : _callbacks) {
                                        _callback.onOpen(_db);
                                    }
                                }
                            }

                            // Before any migration runs, removes FTS synchronization triggers left
                            // in the database; this schema itself defines no FTS tables.
                            @Override
                            public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
                                DBUtil.dropFtsSyncTriggers(_db);
                            }

                            // Nothing is rebuilt after a migration, since the schema declares no
                            // FTS tables or views.
                            @Override
                            public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
                            }

                            // Compares the expected call_history layout with what is really in the
                            // file. For example, if the file stored c_duration as INTEGER, that
                            // column entry would differ, equals would be false, and the result
                            // would carry both descriptions.
                            @Override
                            public RoomOpenHelper.ValidationResult onValidateSchema(
                                    @NonNull SupportSQLiteDatabase _db) {
                                // Expected columns must mirror the CREATE TABLE above exactly;
                                // c_id is the only primary-key column (position 1), and every
                                // column is NOT NULL.
                                final HashMap<String, TableInfo.Column> _columnsCallHistory = new HashMap<String, TableInfo.Column>(6);
                                // Arguments are the column name, the type affinity, notNull set to
                                // true, the primary-key position (1 for c_id, 0 for every other
                                // column) and no default value.
                                _columnsCallHistory.put("c_id", new TableInfo.Column("c_id", "INTEGER", true, 1, null, 1));
                                _columnsCallHistory.put("c_status", new TableInfo.Column("c_status", "TEXT", true, 0, null, 1));
                                _columnsCallHistory.put("c_number", new TableInfo.Column("c_number", "TEXT", true, 0, null, 1));
                                _columnsCallHistory.put("c_name", new TableInfo.Column("c_name", "TEXT", true, 0, null, 1));
                                _columnsCallHistory.put("c_time", new TableInfo.Column("c_time", "TEXT", true, 0, null, 1));
                                _columnsCallHistory.put("c_duration", new TableInfo.Column("c_duration", "TEXT", true, 0, null, 1));
                                // Both expected sets are empty because the schema declares no
                                // foreign keys or indices on call_history.
                                final HashSet<TableInfo.ForeignKey> _foreignKeysCallHistory = new HashSet<TableInfo.ForeignKey>(0);
                                final HashSet<TableInfo.Index> _indicesCallHistory = new HashSet<TableInfo.Index>(0);
                                final TableInfo _infoCallHistory = new TableInfo("call_history", _columnsCallHistory, _foreignKeysCallHistory, _indicesCallHistory);
                                // Reads the actual columns, foreign keys and indices of the table
                                // named call_history from the open database.
                                final TableInfo _existingCallHistory = TableInfo.read(_db, "call_history");
                                // A mismatch returns a failed result with both schemas in the
                                // message instead of opening the database.
                                if (!_infoCallHistory.equals(_existingCallHistory)) {
                                    return new RoomOpenHelper.ValidationResult(false, "call_history(com.zentenix.notchscreenviex.modelcall.Call).\n"
                                            + " Expected:\n" + _infoCallHistory + "\n"
                                            + " Found:\n" + _existingCallHistory);
                                }
                                // Validation passes and carries no message.
                                return new RoomOpenHelper.ValidationResult(true, null);
                            }
                        },
                        "f062d45bb963bc00e51b8f4c5b53d2aa",
                        "ab5f6465d4a758edd584089a26130da1");
        // Builds the SQLite helper config from the Room configuration, attaching the open callback
        // that creates and validates tables.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory supplied in the configuration picks the helper implementation; the
        // configured name is passed through, and a null name means an in-memory database.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so change notifications map straight to the call_history table name
        // with no aliases.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only call_history is observed; there are no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "call_history");
    }

    /**
     * Deletes every row but keeps the table itself. If the delete throws, setTransactionSuccessful
     * is skipped and endTransaction rolls the delete back.
     */
    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, since it does blocking writes.
        super.assertNotMainThread();
        // The same writable handle serves the delete and the checkpoint and VACUUM cleanup that
        // follow.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `call_history`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends, even on failure; the checkpoint and VACUUM cannot
            // run inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped while a transaction is still active on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps the DAO interface to the converter classes its implementation reports, so the base
     * class can see which converters the DAO needs.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Keyed by the CallDao interface while the list comes from CallDao_Impl, the class
        // getCallDao actually instantiates.
        _typeConvertersMap.put(CallDao.class, CallDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * No auto-migration specs are declared, so a new empty set is returned on each call.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * No automatic migrations are declared here, so each call returns a new empty list.
     */
    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    /**
     * Fast path: once the DAO exists, callers read the volatile field without taking the lock.
     */
    @Override
    public CallDao getCallDao() {
        // Double-checked locking: _callDao is volatile, so only one DAO is created and every
        // caller sees the built instance.
        if (_callDao != null) {
            return _callDao;
        } else {
            // Locks on the database object itself, so this competes with any other code that
            // synchronizes on the same instance.
            synchronized (this) {
                // Second check inside the lock: a thread that waited while another thread built
                // the DAO finds the field already set and returns that instance instead of
                // building a second one.
                if (_callDao == null) {
                    // The DAO is constructed with this database instance as its only argument.
                    _callDao = new CallDao_Impl(this);
                }
                return _callDao;
            }
        }
    }
}
