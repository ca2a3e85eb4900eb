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
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class TutorPasswordDao_Impl implements TutorPasswordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TutorPasswordEntity> __insertionAdapterOfTutorPasswordEntity;

  private final EntityInsertionAdapter<SensitiveAttemptsEntity> __insertionAdapterOfSensitiveAttemptsEntity;

  private final SharedSQLiteStatement __preparedStmtOfRemove;

  public TutorPasswordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTutorPasswordEntity = new EntityInsertionAdapter<TutorPasswordEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `tutor_credentials` (`accountId`,`passwordHash`,`passwordSalt`,`updatedAt`,`updatedBySource`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TutorPasswordEntity entity) {
        if (entity.getAccountId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAccountId());
        }
        if (entity.getPasswordHash() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPasswordHash());
        }
        if (entity.getPasswordSalt() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPasswordSalt());
        }
        statement.bindLong(4, entity.getUpdatedAt());
        if (entity.getUpdatedBySource() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUpdatedBySource());
        }
      }
    };
    this.__insertionAdapterOfSensitiveAttemptsEntity = new EntityInsertionAdapter<SensitiveAttemptsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `sensitive_attempts` (`accountId`,`action`,`failedAttempts`,`blockedUntil`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SensitiveAttemptsEntity entity) {
        if (entity.getAccountId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAccountId());
        }
        if (entity.getAction() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAction());
        }
        statement.bindLong(3, entity.getFailedAttempts());
        statement.bindLong(4, entity.getBlockedUntil());
      }
    };
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM tutor_credentials WHERE accountId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object save(final TutorPasswordEntity value,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTutorPasswordEntity.insert(value);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object saveAttempts(final SensitiveAttemptsEntity value,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSensitiveAttemptsEntity.insert(value);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object saveIfWins(final TutorPasswordEntity value,
      final Continuation<? super Boolean> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> TutorPasswordDao.DefaultImpls.saveIfWins(TutorPasswordDao_Impl.this, value, __cont), $completion);
  }

  @Override
  public Object remove(final String accountId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
        int _argIndex = 1;
        if (accountId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, accountId);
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
          __preparedStmtOfRemove.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final String accountId,
      final Continuation<? super TutorPasswordEntity> $completion) {
    final String _sql = "SELECT * FROM tutor_credentials WHERE accountId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TutorPasswordEntity>() {
      @Override
      @Nullable
      public TutorPasswordEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfPasswordHash = CursorUtil.getColumnIndexOrThrow(_cursor, "passwordHash");
          final int _cursorIndexOfPasswordSalt = CursorUtil.getColumnIndexOrThrow(_cursor, "passwordSalt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfUpdatedBySource = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedBySource");
          final TutorPasswordEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final String _tmpPasswordHash;
            if (_cursor.isNull(_cursorIndexOfPasswordHash)) {
              _tmpPasswordHash = null;
            } else {
              _tmpPasswordHash = _cursor.getString(_cursorIndexOfPasswordHash);
            }
            final String _tmpPasswordSalt;
            if (_cursor.isNull(_cursorIndexOfPasswordSalt)) {
              _tmpPasswordSalt = null;
            } else {
              _tmpPasswordSalt = _cursor.getString(_cursorIndexOfPasswordSalt);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpUpdatedBySource;
            if (_cursor.isNull(_cursorIndexOfUpdatedBySource)) {
              _tmpUpdatedBySource = null;
            } else {
              _tmpUpdatedBySource = _cursor.getString(_cursorIndexOfUpdatedBySource);
            }
            _result = new TutorPasswordEntity(_tmpAccountId,_tmpPasswordHash,_tmpPasswordSalt,_tmpUpdatedAt,_tmpUpdatedBySource);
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
  public Object attempts(final String accountId, final String action,
      final Continuation<? super SensitiveAttemptsEntity> $completion) {
    final String _sql = "SELECT * FROM sensitive_attempts WHERE accountId = ? AND action = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    _argIndex = 2;
    if (action == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, action);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SensitiveAttemptsEntity>() {
      @Override
      @Nullable
      public SensitiveAttemptsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfFailedAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "failedAttempts");
          final int _cursorIndexOfBlockedUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "blockedUntil");
          final SensitiveAttemptsEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            }
            final String _tmpAction;
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmpAction = null;
            } else {
              _tmpAction = _cursor.getString(_cursorIndexOfAction);
            }
            final int _tmpFailedAttempts;
            _tmpFailedAttempts = _cursor.getInt(_cursorIndexOfFailedAttempts);
            final long _tmpBlockedUntil;
            _tmpBlockedUntil = _cursor.getLong(_cursorIndexOfBlockedUntil);
            _result = new SensitiveAttemptsEntity(_tmpAccountId,_tmpAction,_tmpFailedAttempts,_tmpBlockedUntil);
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
