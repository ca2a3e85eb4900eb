package com.lorrovo.rutinas.security.data;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Boolean;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class SensitiveActionValidationDao_Impl implements SensitiveActionValidationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SensitiveActionValidationEntity> __insertionAdapterOfSensitiveActionValidationEntity;

  private final SharedSQLiteStatement __preparedStmtOfMarkExpired;

  private final SharedSQLiteStatement __preparedStmtOfMarkSuccess;

  private final SharedSQLiteStatement __preparedStmtOfCancel;

  private final SharedSQLiteStatement __preparedStmtOfCancelAllPending;

  private final SharedSQLiteStatement __preparedStmtOfCancelAllForActor;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public SensitiveActionValidationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSensitiveActionValidationEntity = new EntityInsertionAdapter<SensitiveActionValidationEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `sensitive_action_validations` (`requestId`,`action`,`accountId`,`actorUid`,`status`,`failedAttempts`,`blockedUntil`,`createdAt`,`expiresAt`,`usedAt`,`cancelledAt`,`operationConsumedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SensitiveActionValidationEntity entity) {
        if (entity.getRequestId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getRequestId());
        }
        if (entity.getAction() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAction());
        }
        if (entity.getAccountId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAccountId());
        }
        if (entity.getActorUid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getActorUid());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStatus());
        }
        statement.bindLong(6, entity.getFailedAttempts());
        statement.bindLong(7, entity.getBlockedUntil());
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindLong(9, entity.getExpiresAt());
        if (entity.getUsedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getUsedAt());
        }
        if (entity.getCancelledAt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getCancelledAt());
        }
        if (entity.getOperationConsumedAt() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getOperationConsumedAt());
        }
      }
    };
    this.__preparedStmtOfMarkExpired = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE sensitive_action_validations SET status = 'EXPIRED' WHERE requestId = ? AND status = 'PENDING'";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSuccess = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE sensitive_action_validations SET status = 'USED', usedAt = ? WHERE requestId = ? AND status = 'PENDING' AND expiresAt >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfCancel = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE sensitive_action_validations SET status = ?, cancelledAt = ? WHERE requestId = ? AND status = 'PENDING'";
        return _query;
      }
    };
    this.__preparedStmtOfCancelAllPending = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE sensitive_action_validations SET status = 'CANCELLED', cancelledAt = ? WHERE status = 'PENDING'";
        return _query;
      }
    };
    this.__preparedStmtOfCancelAllForActor = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE sensitive_action_validations SET status = 'CANCELLED', cancelledAt = ? WHERE actorUid = ? AND status = 'PENDING'";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM sensitive_action_validations WHERE expiresAt < ? AND status != 'PENDING'";
        return _query;
      }
    };
  }

  @Override
  public Object save(final SensitiveActionValidationEntity value,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSensitiveActionValidationEntity.insert(value);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object saveIfNoPendingForActor(final SensitiveActionValidationEntity value,
      final Continuation<? super Boolean> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> SensitiveActionValidationDao.DefaultImpls.saveIfNoPendingForActor(SensitiveActionValidationDao_Impl.this, value, __cont), $completion);
  }

  @Override
  public Object markExpired(final String requestId,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkExpired.acquire();
        int _argIndex = 1;
        if (requestId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, requestId);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkExpired.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markSuccess(final String requestId, final long usedAt,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSuccess.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, usedAt);
        _argIndex = 2;
        if (requestId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, requestId);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, usedAt);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkSuccess.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object cancel(final String requestId, final String status, final long cancelledAt,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCancel.acquire();
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, status);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, cancelledAt);
        _argIndex = 3;
        if (requestId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, requestId);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfCancel.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object cancelAllPending(final long cancelledAt,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCancelAllPending.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, cancelledAt);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfCancelAllPending.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object cancelAllForActor(final String actorUid, final long cancelledAt,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCancelAllForActor.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, cancelledAt);
        _argIndex = 2;
        if (actorUid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, actorUid);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfCancelAllForActor.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteExpired(final long now, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteExpired.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final String requestId,
      final Continuation<? super SensitiveActionValidationEntity> $completion) {
    final String _sql = "SELECT * FROM sensitive_action_validations WHERE requestId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (requestId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, requestId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SensitiveActionValidationEntity>() {
      @Override
      @Nullable
      public SensitiveActionValidationEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "requestId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfActorUid = CursorUtil.getColumnIndexOrThrow(_cursor, "actorUid");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfFailedAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "failedAttempts");
          final int _cursorIndexOfBlockedUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "blockedUntil");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
          final int _cursorIndexOfUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "usedAt");
          final int _cursorIndexOfCancelledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelledAt");
          final int _cursorIndexOfOperationConsumedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "operationConsumedAt");
          final SensitiveActionValidationEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpRequestId;
            if (_cursor.isNull(_cursorIndexOfRequestId)) {
              _tmpRequestId = null;
            } else {
              _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
            }
            final String _tmpAction;
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmpAction = null;
            } else {
              _tmpAction = _cursor.getString(_cursorIndexOfAction);
            }
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final String _tmpActorUid;
            if (_cursor.isNull(_cursorIndexOfActorUid)) {
              _tmpActorUid = null;
            } else {
              _tmpActorUid = _cursor.getString(_cursorIndexOfActorUid);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final int _tmpFailedAttempts;
            _tmpFailedAttempts = _cursor.getInt(_cursorIndexOfFailedAttempts);
            final long _tmpBlockedUntil;
            _tmpBlockedUntil = _cursor.getLong(_cursorIndexOfBlockedUntil);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpExpiresAt;
            _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
            final Long _tmpUsedAt;
            if (_cursor.isNull(_cursorIndexOfUsedAt)) {
              _tmpUsedAt = null;
            } else {
              _tmpUsedAt = _cursor.getLong(_cursorIndexOfUsedAt);
            }
            final Long _tmpCancelledAt;
            if (_cursor.isNull(_cursorIndexOfCancelledAt)) {
              _tmpCancelledAt = null;
            } else {
              _tmpCancelledAt = _cursor.getLong(_cursorIndexOfCancelledAt);
            }
            final Long _tmpOperationConsumedAt;
            if (_cursor.isNull(_cursorIndexOfOperationConsumedAt)) {
              _tmpOperationConsumedAt = null;
            } else {
              _tmpOperationConsumedAt = _cursor.getLong(_cursorIndexOfOperationConsumedAt);
            }
            _result = new SensitiveActionValidationEntity(_tmpRequestId,_tmpAction,_tmpAccountId,_tmpActorUid,_tmpStatus,_tmpFailedAttempts,_tmpBlockedUntil,_tmpCreatedAt,_tmpExpiresAt,_tmpUsedAt,_tmpCancelledAt,_tmpOperationConsumedAt);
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
  public Object pendingRequestIds(final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT requestId FROM sensitive_action_validations WHERE status = 'PENDING'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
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
  public Object hasPendingForActor(final String actorUid,
      final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM sensitive_action_validations WHERE actorUid = ? AND status = 'PENDING' LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (actorUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, actorUid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp == null ? null : _tmp != 0;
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
  public Object pendingRequestIdsForActor(final String actorUid,
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT requestId FROM sensitive_action_validations WHERE status = 'PENDING' AND actorUid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (actorUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, actorUid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
