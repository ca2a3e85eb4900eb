/*
 * Maps AccountLocalEntity objects to and from the account_local SQLite table through Room. Writes
 * are suspend calls on Room's transaction path: save overwrites a row, insertIfAbsent keeps an
 * existing one, remove deletes by ownerKey and assignPendingProfileImage changes only localPhoto.
 * Reads either return one row once (get) or return a Flow that re-queries whenever account_local
 * changes (observe, changes). setIdentity and ensure hand off to the interface's default bodies,
 * and only setIdentity is wrapped in one Room transaction. The two insert adapters and two shared
 * statements built in the constructor are reused by every call on this instance.
 */
package com.lorrovo.rutinas.data.account;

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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class AccountLocalDao_Impl implements AccountLocalDao {
  /**
   * Every query, flow and transaction below runs against this one database, and the adapters and
   * shared statements are bound to it as well.
   */
  private final RoomDatabase __db;

  /**
   * Used only by save. INSERT OR REPLACE means a row that conflicts on a key constraint with an
   * existing row replaces that row, and every column is taken from the new entity.
   */
  private final EntityInsertionAdapter<AccountLocalEntity> __insertionAdapterOfAccountLocalEntity;

  /**
   * Used only by insertIfAbsent. INSERT OR IGNORE means that when an existing row conflicts, that
   * row is left untouched and the insert is skipped without an error.
   */
  private final EntityInsertionAdapter<AccountLocalEntity> __insertionAdapterOfAccountLocalEntity_1;

  /**
   * Shared DELETE statement. Each remove call acquires it, binds ownerKey, and must release it
   * afterwards so that later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemove;

  /**
   * Shared UPDATE statement for assignPendingProfileImage, handled with the same acquire, bind and
   * release pattern as the DELETE statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfAssignPendingProfileImage;

  /**
   * Creates the two insert adapters and two shared statements once, each tied to __db, so later
   * calls reuse them instead of rebuilding their SQL.
   */
  public AccountLocalDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccountLocalEntity = new EntityInsertionAdapter<AccountLocalEntity>(__db) {
      @Override
      protected String createQuery() {
        // The column list order fixes the placeholder indexes 1 to 12, and bind below must follow
        // the same order; for example email is index 8 and syncConflict is index 12.
        return "INSERT OR REPLACE INTO `account_local` (`ownerKey`,`contactsConfigurationComplete`,`localPhoto`,`lastEmergencyCallAt`,`updatedAt`,`version`,`displayName`,`email`,`emailVerified`,`linkedName`,`pendingDeletion`,`syncConflict`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final AccountLocalEntity entity) {
        // When a nullable text getter returns null, SQL NULL is bound explicitly instead of
        // passing null to bindString.
        if (entity.getOwnerKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getOwnerKey());
        }
        // Booleans are stored as integers, with true binding 1 and false binding 0. The readers
        // below turn any non-zero value back into true.
        final int _tmp = entity.getContactsConfigurationComplete() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (entity.getLocalPhoto() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLocalPhoto());
        }
        // lastEmergencyCallAt is a nullable Long, so a missing value is stored as NULL rather than
        // 0 and reads back as null.
        if (entity.getLastEmergencyCallAt() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getLastEmergencyCallAt());
        }
        // updatedAt and version are primitive longs and are always bound, so this adapter never
        // writes NULL into these columns.
        statement.bindLong(5, entity.getUpdatedAt());
        statement.bindLong(6, entity.getVersion());
        if (entity.getDisplayName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDisplayName());
        }
        if (entity.getEmail() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getEmail());
        }
        final int _tmp_1 = entity.getEmailVerified() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.getLinkedName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLinkedName());
        }
        final int _tmp_2 = entity.getPendingDeletion() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        final int _tmp_3 = entity.getSyncConflict() ? 1 : 0;
        statement.bindLong(12, _tmp_3);
      }
    };
    // Binds the same twelve columns in the same order as the REPLACE adapter, and only the
    // conflict clause differs. Any column change must therefore be made in both adapters.
    this.__insertionAdapterOfAccountLocalEntity_1 = new EntityInsertionAdapter<AccountLocalEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `account_local` (`ownerKey`,`contactsConfigurationComplete`,`localPhoto`,`lastEmergencyCallAt`,`updatedAt`,`version`,`displayName`,`email`,`emailVerified`,`linkedName`,`pendingDeletion`,`syncConflict`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AccountLocalEntity entity) {
        if (entity.getOwnerKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getOwnerKey());
        }
        final int _tmp = entity.getContactsConfigurationComplete() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (entity.getLocalPhoto() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLocalPhoto());
        }
        if (entity.getLastEmergencyCallAt() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getLastEmergencyCallAt());
        }
        statement.bindLong(5, entity.getUpdatedAt());
        statement.bindLong(6, entity.getVersion());
        if (entity.getDisplayName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDisplayName());
        }
        if (entity.getEmail() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getEmail());
        }
        final int _tmp_1 = entity.getEmailVerified() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.getLinkedName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLinkedName());
        }
        final int _tmp_2 = entity.getPendingDeletion() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        final int _tmp_3 = entity.getSyncConflict() ? 1 : 0;
        statement.bindLong(12, _tmp_3);
      }
    };
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM account_local WHERE ownerKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfAssignPendingProfileImage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE account_local SET localPhoto = ? WHERE ownerKey = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one row on Room's write path. With REPLACE, an existing row for the same key is removed
   * and the new values are inserted, so no column of the old row survives.
   */
  @Override
  public Object save(final AccountLocalEntity account,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAccountLocalEntity.insert(account);
          // setTransactionSuccessful must run before endTransaction. If insert throws, this line
          // is skipped and endTransaction in the finally block rolls the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the row for ownerKey. If no row matches, zero rows change and the call still completes
   * normally.
   */
  @Override
  public Object remove(final String ownerKey, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
        int _argIndex = 1;
        // A null key binds NULL, and ownerKey = NULL is never true in SQL, so nothing would be
        // deleted.
        if (ownerKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ownerKey);
        }
        // The outer finally returns the statement to its shared holder even when the delete or the
        // transaction throws, so later remove calls can reuse it.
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

  /**
   * Returns a Flow that runs the SELECT when collected and again each time Room reports a write to
   * account_local. It emits the row for ownerKey, or null when no row matches, and reads outside a
   * transaction because the second argument is false.
   */
  @Override
  public Flow<AccountLocalEntity> observe(final String ownerKey) {
    final String _sql = "SELECT * FROM account_local WHERE ownerKey = ?";
    // The query object is acquired once and reused for every re-run of the flow, so it is not
    // released after each read; see finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ownerKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerKey);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"account_local"}, new Callable<AccountLocalEntity>() {
      @Override
      public AccountLocalEntity call() throws Exception {
        // The cursor is closed after every run in the finally block, while the bound query stays
        // alive for the next re-run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run. getColumnIndexOrThrow throws if the
          // table lacks a column, so the schema and these names must agree.
          final int _cursorIndexOfOwnerKey = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerKey");
          final int _cursorIndexOfContactsConfigurationComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "contactsConfigurationComplete");
          final int _cursorIndexOfLocalPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "localPhoto");
          final int _cursorIndexOfLastEmergencyCallAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEmergencyCallAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfEmailVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "emailVerified");
          final int _cursorIndexOfLinkedName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedName");
          final int _cursorIndexOfPendingDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingDeletion");
          final int _cursorIndexOfSyncConflict = CursorUtil.getColumnIndexOrThrow(_cursor, "syncConflict");
          final AccountLocalEntity _result;
          // Only the first row is mapped. An empty cursor yields null, which the flow emits as the
          // absence of an account.
          if (_cursor.moveToFirst()) {
            final String _tmpOwnerKey;
            if (_cursor.isNull(_cursorIndexOfOwnerKey)) {
              _tmpOwnerKey = null;
            } else {
              _tmpOwnerKey = _cursor.getString(_cursorIndexOfOwnerKey);
            }
            final boolean _tmpContactsConfigurationComplete;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfContactsConfigurationComplete);
            // A stored integer becomes a boolean through != 0, so 1 reads as true, 0 as false, and
            // any other non-zero value also as true.
            _tmpContactsConfigurationComplete = _tmp != 0;
            final String _tmpLocalPhoto;
            if (_cursor.isNull(_cursorIndexOfLocalPhoto)) {
              _tmpLocalPhoto = null;
            } else {
              _tmpLocalPhoto = _cursor.getString(_cursorIndexOfLocalPhoto);
            }
            // Read as a boxed Long so that a NULL column becomes null instead of whatever getLong
            // returns for NULL.
            final Long _tmpLastEmergencyCallAt;
            if (_cursor.isNull(_cursorIndexOfLastEmergencyCallAt)) {
              _tmpLastEmergencyCallAt = null;
            } else {
              _tmpLastEmergencyCallAt = _cursor.getLong(_cursorIndexOfLastEmergencyCallAt);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final boolean _tmpEmailVerified;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEmailVerified);
            _tmpEmailVerified = _tmp_1 != 0;
            final String _tmpLinkedName;
            if (_cursor.isNull(_cursorIndexOfLinkedName)) {
              _tmpLinkedName = null;
            } else {
              _tmpLinkedName = _cursor.getString(_cursorIndexOfLinkedName);
            }
            final boolean _tmpPendingDeletion;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPendingDeletion);
            _tmpPendingDeletion = _tmp_2 != 0;
            final boolean _tmpSyncConflict;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSyncConflict);
            _tmpSyncConflict = _tmp_3 != 0;
            // Arguments are passed in the same order as the INSERT column list.
            _result = new AccountLocalEntity(_tmpOwnerKey,_tmpContactsConfigurationComplete,_tmpLocalPhoto,_tmpLastEmergencyCallAt,_tmpUpdatedAt,_tmpVersion,_tmpDisplayName,_tmpEmail,_tmpEmailVerified,_tmpLinkedName,_tmpPendingDeletion,_tmpSyncConflict);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the reusable query to Room's pool only when this Callable is finalized, because
      // the flow may re-run it at any time before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * One-shot read of the row for ownerKey that returns null when the row is absent. The
   * cancellation signal passed to the query lets the read be cut short when the caller's coroutine
   * is cancelled.
   */
  @Override
  public Object get(final String ownerKey,
      final Continuation<? super AccountLocalEntity> $completion) {
    final String _sql = "SELECT * FROM account_local WHERE ownerKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ownerKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerKey);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AccountLocalEntity>() {
      @Override
      public AccountLocalEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfOwnerKey = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerKey");
          final int _cursorIndexOfContactsConfigurationComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "contactsConfigurationComplete");
          final int _cursorIndexOfLocalPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "localPhoto");
          final int _cursorIndexOfLastEmergencyCallAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEmergencyCallAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfEmailVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "emailVerified");
          final int _cursorIndexOfLinkedName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedName");
          final int _cursorIndexOfPendingDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingDeletion");
          final int _cursorIndexOfSyncConflict = CursorUtil.getColumnIndexOrThrow(_cursor, "syncConflict");
          final AccountLocalEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpOwnerKey;
            if (_cursor.isNull(_cursorIndexOfOwnerKey)) {
              _tmpOwnerKey = null;
            } else {
              _tmpOwnerKey = _cursor.getString(_cursorIndexOfOwnerKey);
            }
            final boolean _tmpContactsConfigurationComplete;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfContactsConfigurationComplete);
            _tmpContactsConfigurationComplete = _tmp != 0;
            final String _tmpLocalPhoto;
            if (_cursor.isNull(_cursorIndexOfLocalPhoto)) {
              _tmpLocalPhoto = null;
            } else {
              _tmpLocalPhoto = _cursor.getString(_cursorIndexOfLocalPhoto);
            }
            final Long _tmpLastEmergencyCallAt;
            if (_cursor.isNull(_cursorIndexOfLastEmergencyCallAt)) {
              _tmpLastEmergencyCallAt = null;
            } else {
              _tmpLastEmergencyCallAt = _cursor.getLong(_cursorIndexOfLastEmergencyCallAt);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final boolean _tmpEmailVerified;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEmailVerified);
            _tmpEmailVerified = _tmp_1 != 0;
            final String _tmpLinkedName;
            if (_cursor.isNull(_cursorIndexOfLinkedName)) {
              _tmpLinkedName = null;
            } else {
              _tmpLinkedName = _cursor.getString(_cursorIndexOfLinkedName);
            }
            final boolean _tmpPendingDeletion;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPendingDeletion);
            _tmpPendingDeletion = _tmp_2 != 0;
            final boolean _tmpSyncConflict;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSyncConflict);
            _tmpSyncConflict = _tmp_3 != 0;
            _result = new AccountLocalEntity(_tmpOwnerKey,_tmpContactsConfigurationComplete,_tmpLocalPhoto,_tmpLastEmergencyCallAt,_tmpUpdatedAt,_tmpVersion,_tmpDisplayName,_tmpEmail,_tmpEmailVerified,_tmpLinkedName,_tmpPendingDeletion,_tmpSyncConflict);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike in observe, the query here is used once, so it is released right after the
          // cursor closes, even if mapping throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Inserts the row only if no existing row conflicts. An existing row keeps all its values; for
   * example, calling this with a new displayName for an owner who already has a row changes
   * nothing.
   */
  @Override
  public Object insertIfAbsent(final AccountLocalEntity account,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAccountLocalEntity_1.insert(account);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object setIdentity(final String owner, final String name, final String linked,
      final boolean isAuthoritative, final Continuation<? super Unit> $completion) {
    // Runs the interface's default setIdentity body inside withTransaction, passing this instance,
    // so any database work that body does commits together or not at all.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> AccountLocalDao.DefaultImpls.setIdentity(AccountLocalDao_Impl.this, owner, name, linked, isAuthoritative, __cont), $completion);
  }

  /**
   * Sets only localPhoto for owner and leaves the other columns unchanged. If owner has no row,
   * nothing is updated and no row is created.
   */
  @Override
  public Object assignPendingProfileImage(final String owner, final String path,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAssignPendingProfileImage.acquire();
        int _argIndex = 1;
        // A null path sets localPhoto to NULL for that owner.
        if (path == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, path);
        }
        // Indexes follow the placeholder order in the SQL: path fills SET at 1 before owner fills
        // WHERE at 2. Swapping them would match the row by path and store owner as the photo.
        _argIndex = 2;
        if (owner == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, owner);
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
          // Released in the outer finally, as in remove, so the shared statement is returned even
          // when the update fails.
          __preparedStmtOfAssignPendingProfileImage.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Emits the number of rows in account_local and re-queries each time Room sees a write to that
   * table, so collectors can treat it as a change signal for the whole table.
   */
  @Override
  public Flow<Integer> changes() {
    final String _sql = "SELECT COUNT(*) FROM account_local";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"account_local"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields exactly one non-null row, so an empty table emits 0 and the
          // null branches are not reached for this query.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Follows the same lifetime rule as observe: the reusable query is released only when this
      // Callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Calls the interface's default ensure body directly. Unlike setIdentity, it gets no enclosing
   * transaction from this class.
   */
  @Override
  public Object ensure(final String owner, final Continuation<? super Unit> $completion) {
    return AccountLocalDao.DefaultImpls.ensure(AccountLocalDao_Impl.this, owner, $completion);
  }


  /**
   * Returns no type converters, because every column maps directly to a String, long, Long or
   * boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
