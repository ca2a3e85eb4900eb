package com.lorrovo.rutinas.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.lorrovo.rutinas.domain.model.EntidadSync;
import com.lorrovo.rutinas.domain.model.OperacionSync;
import java.lang.Boolean;
import java.lang.Class;
import java.lang.Exception;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class CambioPendienteDao_Impl implements CambioPendienteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CambioPendienteEntity> __insertionAdapterOfCambioPendienteEntity;

  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<CambioPendienteEntity> __deletionAdapterOfCambioPendienteEntity;

  private final SharedSQLiteStatement __preparedStmtOfRemoveRoutineIntents;

  private final SharedSQLiteStatement __preparedStmtOfRemoveCredentialIntents;

  private final SharedSQLiteStatement __preparedStmtOfRemoveContactPending;

  private final SharedSQLiteStatement __preparedStmtOfBorrarPara;

  public CambioPendienteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCambioPendienteEntity = new EntityInsertionAdapter<CambioPendienteEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `cambios_pendientes` (`id`,`entidad`,`entidadId`,`operacion`,`payloadJson`,`creadoEn`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CambioPendienteEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        statement.bindString(2, __EntidadSync_enumToString(entity.getEntidad()));
        if (entity.getEntidadId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEntidadId());
        }
        statement.bindString(4, __OperacionSync_enumToString(entity.getOperacion()));
        if (entity.getPayloadJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPayloadJson());
        }
        final Long _tmp = __converters.instantToMillis(entity.getCreadoEn());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp);
        }
      }
    };
    this.__deletionAdapterOfCambioPendienteEntity = new EntityDeletionOrUpdateAdapter<CambioPendienteEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `cambios_pendientes` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CambioPendienteEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    this.__preparedStmtOfRemoveRoutineIntents = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cambios_pendientes WHERE entidad = 'RUTINA' AND entidadId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveCredentialIntents = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cambios_pendientes WHERE entidad = 'CREDENCIAL_TUTOR' AND entidadId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveContactPending = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cambios_pendientes WHERE entidad = 'CONTACTO_CONFIANZA' AND entidadId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarPara = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cambios_pendientes WHERE entidadId = ? OR entidadId = 'user:' || ? OR entidadId LIKE ? || ':%'";
        return _query;
      }
    };
  }

  @Override
  public Object encolar(final CambioPendienteEntity cambio,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCambioPendienteEntity.insert(cambio);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object eliminar(final CambioPendienteEntity cambio,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfCambioPendienteEntity.handle(cambio);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object reemplazarIntencionCredencial(final CambioPendienteEntity cambio,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> CambioPendienteDao.DefaultImpls.reemplazarIntencionCredencial(CambioPendienteDao_Impl.this, cambio, __cont), $completion);
  }

  @Override
  public Object removeRoutineIntents(final String key,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveRoutineIntents.acquire();
        int _argIndex = 1;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, key);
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
          __preparedStmtOfRemoveRoutineIntents.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeCredentialIntents(final String accountId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveCredentialIntents.acquire();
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
          __preparedStmtOfRemoveCredentialIntents.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeContactPending(final String owner,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveContactPending.acquire();
        int _argIndex = 1;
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
          __preparedStmtOfRemoveContactPending.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarPara(final String uid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarPara.acquire();
        int _argIndex = 1;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uid);
        }
        _argIndex = 2;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uid);
        }
        _argIndex = 3;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uid);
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
          __preparedStmtOfBorrarPara.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object obtenerPendientes(
      final Continuation<? super List<CambioPendienteEntity>> $completion) {
    final String _sql = "SELECT * FROM cambios_pendientes ORDER BY creadoEn";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CambioPendienteEntity>>() {
      @Override
      @NonNull
      public List<CambioPendienteEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEntidad = CursorUtil.getColumnIndexOrThrow(_cursor, "entidad");
          final int _cursorIndexOfEntidadId = CursorUtil.getColumnIndexOrThrow(_cursor, "entidadId");
          final int _cursorIndexOfOperacion = CursorUtil.getColumnIndexOrThrow(_cursor, "operacion");
          final int _cursorIndexOfPayloadJson = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadJson");
          final int _cursorIndexOfCreadoEn = CursorUtil.getColumnIndexOrThrow(_cursor, "creadoEn");
          final List<CambioPendienteEntity> _result = new ArrayList<CambioPendienteEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CambioPendienteEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final EntidadSync _tmpEntidad;
            _tmpEntidad = __EntidadSync_stringToEnum(_cursor.getString(_cursorIndexOfEntidad));
            final String _tmpEntidadId;
            if (_cursor.isNull(_cursorIndexOfEntidadId)) {
              _tmpEntidadId = null;
            } else {
              _tmpEntidadId = _cursor.getString(_cursorIndexOfEntidadId);
            }
            final OperacionSync _tmpOperacion;
            _tmpOperacion = __OperacionSync_stringToEnum(_cursor.getString(_cursorIndexOfOperacion));
            final String _tmpPayloadJson;
            if (_cursor.isNull(_cursorIndexOfPayloadJson)) {
              _tmpPayloadJson = null;
            } else {
              _tmpPayloadJson = _cursor.getString(_cursorIndexOfPayloadJson);
            }
            final Instant _tmpCreadoEn;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreadoEn)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreadoEn);
            }
            _tmpCreadoEn = __converters.millisToInstant(_tmp);
            _item = new CambioPendienteEntity(_tmpId,_tmpEntidad,_tmpEntidadId,_tmpOperacion,_tmpPayloadJson,_tmpCreadoEn);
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
  public Object obtenerPendientesDe(final EntidadSync entidad,
      final Continuation<? super List<CambioPendienteEntity>> $completion) {
    final String _sql = "SELECT * FROM cambios_pendientes WHERE entidad = ? ORDER BY creadoEn";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, __EntidadSync_enumToString(entidad));
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CambioPendienteEntity>>() {
      @Override
      @NonNull
      public List<CambioPendienteEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEntidad = CursorUtil.getColumnIndexOrThrow(_cursor, "entidad");
          final int _cursorIndexOfEntidadId = CursorUtil.getColumnIndexOrThrow(_cursor, "entidadId");
          final int _cursorIndexOfOperacion = CursorUtil.getColumnIndexOrThrow(_cursor, "operacion");
          final int _cursorIndexOfPayloadJson = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadJson");
          final int _cursorIndexOfCreadoEn = CursorUtil.getColumnIndexOrThrow(_cursor, "creadoEn");
          final List<CambioPendienteEntity> _result = new ArrayList<CambioPendienteEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CambioPendienteEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final EntidadSync _tmpEntidad;
            _tmpEntidad = __EntidadSync_stringToEnum(_cursor.getString(_cursorIndexOfEntidad));
            final String _tmpEntidadId;
            if (_cursor.isNull(_cursorIndexOfEntidadId)) {
              _tmpEntidadId = null;
            } else {
              _tmpEntidadId = _cursor.getString(_cursorIndexOfEntidadId);
            }
            final OperacionSync _tmpOperacion;
            _tmpOperacion = __OperacionSync_stringToEnum(_cursor.getString(_cursorIndexOfOperacion));
            final String _tmpPayloadJson;
            if (_cursor.isNull(_cursorIndexOfPayloadJson)) {
              _tmpPayloadJson = null;
            } else {
              _tmpPayloadJson = _cursor.getString(_cursorIndexOfPayloadJson);
            }
            final Instant _tmpCreadoEn;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreadoEn)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreadoEn);
            }
            _tmpCreadoEn = __converters.millisToInstant(_tmp);
            _item = new CambioPendienteEntity(_tmpId,_tmpEntidad,_tmpEntidadId,_tmpOperacion,_tmpPayloadJson,_tmpCreadoEn);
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
  public Object hasRoutineIntent(final String key,
      final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM cambios_pendientes WHERE entidad = 'RUTINA' AND entidadId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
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
  public Object contarParaPropietarios(final List<String> owners,
      final Continuation<? super Integer> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM cambios_pendientes WHERE entidadId IN (");
    final int _inputSize = owners.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : owners) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final Integer _result;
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
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private String __EntidadSync_enumToString(@NonNull final EntidadSync _value) {
    switch (_value) {
      case CUENTA: return "CUENTA";
      case CONTACTO_CONFIANZA: return "CONTACTO_CONFIANZA";
      case CREDENCIAL_TUTOR: return "CREDENCIAL_TUTOR";
      case RUTINA: return "RUTINA";
      case RESUMEN: return "RESUMEN";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  private String __OperacionSync_enumToString(@NonNull final OperacionSync _value) {
    switch (_value) {
      case UPSERT: return "UPSERT";
      case DELETE: return "DELETE";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  private EntidadSync __EntidadSync_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "CUENTA": return EntidadSync.CUENTA;
      case "CONTACTO_CONFIANZA": return EntidadSync.CONTACTO_CONFIANZA;
      case "CREDENCIAL_TUTOR": return EntidadSync.CREDENCIAL_TUTOR;
      case "RUTINA": return EntidadSync.RUTINA;
      case "RESUMEN": return EntidadSync.RESUMEN;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  private OperacionSync __OperacionSync_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "UPSERT": return OperacionSync.UPSERT;
      case "DELETE": return OperacionSync.DELETE;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
