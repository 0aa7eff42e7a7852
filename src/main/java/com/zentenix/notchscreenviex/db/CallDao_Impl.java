package com.zentenix.notchscreenviex.db;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import callhistory.CallDao;
import com.zentenix.notchscreenviex.modelcall.Call;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO implementation for the call_history table; every suspend member runs on Room's
 * executors through CoroutinesRoom, and the Flow members re-query whenever call_history changes.
 */
public final class CallDao_Impl implements CallDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Call> __insertionAdapterOfCall;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByNumber;

    public CallDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCall = new EntityInsertionAdapter<Call>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // c_id is auto-generated: a 0 id is bound as NULL so SQLite assigns the next one.
                return "INSERT OR ABORT INTO `call_history` (`c_id`,`c_status`,`c_number`,`c_name`,`c_time`,`c_duration`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final Call entity) {
                statement.bindLong(1, entity.getC_id());
                statement.bindString(2, entity.getC_status());
                statement.bindString(3, entity.getC_number());
                statement.bindString(4, entity.getC_name());
                statement.bindString(5, entity.getC_time());
                statement.bindString(6, entity.getC_duration());
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM call_history WHERE c_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByNumber = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM call_history WHERE c_number = ?";
                return _query;
            }
        };
    }

    @Override
    public Object insert(final Call call, final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfCall.insert(call);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteById(final Integer id, final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
                int _argIndex = 1;
                if (id == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, id);
                }
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteById.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteByNumber(final String number, final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNumber.acquire();
                int _argIndex = 1;
                if (number == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, number);
                }
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteByNumber.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object getLastCall(final Continuation<? super Call> $completion) {
        final String _sql = "SELECT * FROM call_history ORDER BY c_id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Call>() {
            @Override
            @Nullable
            public Call call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Call _result;
                    if (_cursor.moveToFirst()) {
                        _result = readCall(_cursor);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Flow<Call> callsFlow() {
        final String _sql = "SELECT * FROM call_history ORDER BY c_id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.createFlow(__db, false, new String[] {"call_history"}, new Callable<Call>() {
            @Override
            @Nullable
            public Call call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Call _result;
                    if (_cursor.moveToFirst()) {
                        _result = readCall(_cursor);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flow<List<Call>> getCallFlow() {
        final String _sql = "SELECT * FROM call_history ORDER BY c_id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.createFlow(__db, false, new String[] {"call_history"}, new Callable<List<Call>>() {
            @Override
            @NonNull
            public List<Call> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    return readCalls(_cursor);
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flow<List<Call>> observeCalls(final String number) {
        final String _sql = "SELECT * FROM call_history WHERE c_number = ? ORDER BY c_id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (number == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, number);
        }
        return CoroutinesRoom.createFlow(__db, false, new String[] {"call_history"}, new Callable<List<Call>>() {
            @Override
            @NonNull
            public List<Call> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    return readCalls(_cursor);
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Reads every row of a SELECT * over call_history, in cursor order.
    @NonNull
    private static List<Call> readCalls(@NonNull final Cursor _cursor) {
        final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            _result.add(readCall(_cursor));
        }
        return _result;
    }

    // Builds one Call from the cursor's current row; all columns are NOT NULL.
    @NonNull
    private static Call readCall(@NonNull final Cursor _cursor) {
        final int _cursorIndexOfCId = CursorUtil.getColumnIndexOrThrow(_cursor, "c_id");
        final int _cursorIndexOfCStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "c_status");
        final int _cursorIndexOfCNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "c_number");
        final int _cursorIndexOfCName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
        final int _cursorIndexOfCTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
        final int _cursorIndexOfCDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "c_duration");
        final int _tmpC_id = _cursor.getInt(_cursorIndexOfCId);
        final String _tmpC_status = _cursor.getString(_cursorIndexOfCStatus);
        final String _tmpC_number = _cursor.getString(_cursorIndexOfCNumber);
        final String _tmpC_name = _cursor.getString(_cursorIndexOfCName);
        final String _tmpC_time = _cursor.getString(_cursorIndexOfCTime);
        final String _tmpC_duration = _cursor.getString(_cursorIndexOfCDuration);
        return new Call(_tmpC_id, _tmpC_status, _tmpC_number, _tmpC_name, _tmpC_time, _tmpC_duration);
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
