package com.lorrovo.rutinas.data.local;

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
import com.lorrovo.frontend.features.rutinas.data.local.EventoEjecucionEntity;
import com.lorrovo.rutinas.domain.model.EstadoEjecucion;
import java.lang.Boolean;
import java.lang.Class;
import java.lang.Exception;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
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
public final class EjecucionDao_Impl implements EjecucionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventoEjecucionEntity> __insertionAdapterOfEventoEjecucionEntityAsRegistroEventoEntity;

  private final SharedSQLiteStatement __preparedStmtOfGuardar;

  private final SharedSQLiteStatement __preparedStmtOfLimpiarInvitado;

  private final SharedSQLiteStatement __preparedStmtOfBorrarEventosDe;

  private final SharedSQLiteStatement __preparedStmtOfBorrarEjecucionesDe;

  private final Converters __converters = new Converters();

  public EjecucionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventoEjecucionEntityAsRegistroEventoEntity = new EntityInsertionAdapter<EventoEjecucionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `registros_evento` (`id`,`ejecucionId`,`tipo`,`pasoId`,`momento`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EventoEjecucionEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getEjecucionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEjecucionId());
        }
        if (entity.getTipo() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTipo());
        }
        if (entity.getStepId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getStepId());
        }
        statement.bindLong(5, entity.getMomento());
      }
    };
    this.__preparedStmtOfGuardar = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "INSERT OR REPLACE INTO ejecuciones (id, usuarioId, rutinaId, snapshot, pasoActualIndex, estado, esInvitado, inicioReal, finReal) VALUES (?, COALESCE(?, 'guest'), ?, ?, ?, ?, ?, ?, ?)";
        return _query;
      }
    };
    this.__preparedStmtOfLimpiarInvitado = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ejecuciones WHERE esInvitado = 1";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarEventosDe = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM registros_evento WHERE ejecucionId IN (SELECT id FROM ejecuciones WHERE usuarioId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarEjecucionesDe = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ejecuciones WHERE usuarioId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object guardarEvento(final EventoEjecucionEntity evento,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfEventoEjecucionEntityAsRegistroEventoEntity.insert(evento);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarPara(final String uid, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> EjecucionDao.DefaultImpls.borrarPara(EjecucionDao_Impl.this, uid, __cont), $completion);
  }

  @Override
  public Object guardar(final String id, final String ownerUid, final String rutinaId,
      final String snapshot, final int pasoActual, final String estado, final boolean esInvitado,
      final long startedAt, final long updatedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfGuardar.acquire();
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        _argIndex = 2;
        if (ownerUid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ownerUid);
        }
        _argIndex = 3;
        if (rutinaId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rutinaId);
        }
        _argIndex = 4;
        if (snapshot == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, snapshot);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, pasoActual);
        _argIndex = 6;
        if (estado == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, estado);
        }
        _argIndex = 7;
        final int _tmp = esInvitado ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 8;
        _stmt.bindLong(_argIndex, startedAt);
        _argIndex = 9;
        _stmt.bindLong(_argIndex, updatedAt);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeInsert();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfGuardar.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object limpiarInvitado(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfLimpiarInvitado.acquire();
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
          __preparedStmtOfLimpiarInvitado.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarEventosDe(final String uid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarEventosDe.acquire();
        int _argIndex = 1;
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
          __preparedStmtOfBorrarEventosDe.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarEjecucionesDe(final String uid,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarEjecucionesDe.acquire();
        int _argIndex = 1;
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
          __preparedStmtOfBorrarEjecucionesDe.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object buscar(final String id,
      final Continuation<? super com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity> $completion) {
    final String _sql = "SELECT * FROM ejecuciones WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity>() {
      @Override
      @Nullable
      public com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity call() throws
          Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEjecucionId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRutinaId = CursorUtil.getColumnIndexOrThrow(_cursor, "rutinaId");
          final int _cursorIndexOfSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshot");
          final int _cursorIndexOfPasoActual = CursorUtil.getColumnIndexOrThrow(_cursor, "pasoActualIndex");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfEsInvitado = CursorUtil.getColumnIndexOrThrow(_cursor, "esInvitado");
          final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inicioReal");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "finReal");
          final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpEjecucionId;
            if (_cursor.isNull(_cursorIndexOfEjecucionId)) {
              _tmpEjecucionId = null;
            } else {
              _tmpEjecucionId = _cursor.getString(_cursorIndexOfEjecucionId);
            }
            final String _tmpRutinaId;
            if (_cursor.isNull(_cursorIndexOfRutinaId)) {
              _tmpRutinaId = null;
            } else {
              _tmpRutinaId = _cursor.getString(_cursorIndexOfRutinaId);
            }
            final String _tmpSnapshotJson;
            if (_cursor.isNull(_cursorIndexOfSnapshotJson)) {
              _tmpSnapshotJson = null;
            } else {
              _tmpSnapshotJson = _cursor.getString(_cursorIndexOfSnapshotJson);
            }
            final int _tmpPasoActual;
            _tmpPasoActual = _cursor.getInt(_cursorIndexOfPasoActual);
            final String _tmpEstado;
            if (_cursor.isNull(_cursorIndexOfEstado)) {
              _tmpEstado = null;
            } else {
              _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
            }
            final boolean _tmpEsInvitado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEsInvitado);
            _tmpEsInvitado = _tmp != 0;
            final long _tmpStartedAt;
            _tmpStartedAt = _cursor.getLong(_cursorIndexOfStartedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpOwnerUid;
            if (_cursor.isNull(_cursorIndexOfOwnerUid)) {
              _tmpOwnerUid = null;
            } else {
              _tmpOwnerUid = _cursor.getString(_cursorIndexOfOwnerUid);
            }
            _result = new com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity(_tmpEjecucionId,_tmpOwnerUid,_tmpRutinaId,_tmpSnapshotJson,_tmpPasoActual,_tmpEstado,_tmpEsInvitado,_tmpStartedAt,_tmpUpdatedAt);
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
  public Object ejecucionActiva(final String ownerUid,
      final Continuation<? super com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity> $completion) {
    final String _sql = "SELECT * FROM ejecuciones WHERE usuarioId = COALESCE(?, 'guest') AND estado != 'FINALIZADA' ORDER BY inicioReal DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ownerUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerUid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity>() {
      @Override
      @Nullable
      public com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity call() throws
          Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEjecucionId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRutinaId = CursorUtil.getColumnIndexOrThrow(_cursor, "rutinaId");
          final int _cursorIndexOfSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshot");
          final int _cursorIndexOfPasoActual = CursorUtil.getColumnIndexOrThrow(_cursor, "pasoActualIndex");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfEsInvitado = CursorUtil.getColumnIndexOrThrow(_cursor, "esInvitado");
          final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inicioReal");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "finReal");
          final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpEjecucionId;
            if (_cursor.isNull(_cursorIndexOfEjecucionId)) {
              _tmpEjecucionId = null;
            } else {
              _tmpEjecucionId = _cursor.getString(_cursorIndexOfEjecucionId);
            }
            final String _tmpRutinaId;
            if (_cursor.isNull(_cursorIndexOfRutinaId)) {
              _tmpRutinaId = null;
            } else {
              _tmpRutinaId = _cursor.getString(_cursorIndexOfRutinaId);
            }
            final String _tmpSnapshotJson;
            if (_cursor.isNull(_cursorIndexOfSnapshotJson)) {
              _tmpSnapshotJson = null;
            } else {
              _tmpSnapshotJson = _cursor.getString(_cursorIndexOfSnapshotJson);
            }
            final int _tmpPasoActual;
            _tmpPasoActual = _cursor.getInt(_cursorIndexOfPasoActual);
            final String _tmpEstado;
            if (_cursor.isNull(_cursorIndexOfEstado)) {
              _tmpEstado = null;
            } else {
              _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
            }
            final boolean _tmpEsInvitado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEsInvitado);
            _tmpEsInvitado = _tmp != 0;
            final long _tmpStartedAt;
            _tmpStartedAt = _cursor.getLong(_cursorIndexOfStartedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpOwnerUid;
            if (_cursor.isNull(_cursorIndexOfOwnerUid)) {
              _tmpOwnerUid = null;
            } else {
              _tmpOwnerUid = _cursor.getString(_cursorIndexOfOwnerUid);
            }
            _result = new com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity(_tmpEjecucionId,_tmpOwnerUid,_tmpRutinaId,_tmpSnapshotJson,_tmpPasoActual,_tmpEstado,_tmpEsInvitado,_tmpStartedAt,_tmpUpdatedAt);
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
  public Object eventos(final String ejecucionId,
      final Continuation<? super List<EventoEjecucionEntity>> $completion) {
    final String _sql = "SELECT * FROM registros_evento WHERE ejecucionId = ? ORDER BY momento";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ejecucionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ejecucionId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EventoEjecucionEntity>>() {
      @Override
      @NonNull
      public List<EventoEjecucionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEjecucionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ejecucionId");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "pasoId");
          final int _cursorIndexOfMomento = CursorUtil.getColumnIndexOrThrow(_cursor, "momento");
          final List<EventoEjecucionEntity> _result = new ArrayList<EventoEjecucionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EventoEjecucionEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpEjecucionId;
            if (_cursor.isNull(_cursorIndexOfEjecucionId)) {
              _tmpEjecucionId = null;
            } else {
              _tmpEjecucionId = _cursor.getString(_cursorIndexOfEjecucionId);
            }
            final String _tmpTipo;
            if (_cursor.isNull(_cursorIndexOfTipo)) {
              _tmpTipo = null;
            } else {
              _tmpTipo = _cursor.getString(_cursorIndexOfTipo);
            }
            final String _tmpStepId;
            if (_cursor.isNull(_cursorIndexOfStepId)) {
              _tmpStepId = null;
            } else {
              _tmpStepId = _cursor.getString(_cursorIndexOfStepId);
            }
            final long _tmpMomento;
            _tmpMomento = _cursor.getLong(_cursorIndexOfMomento);
            _item = new EventoEjecucionEntity(_tmpId,_tmpEjecucionId,_tmpTipo,_tmpStepId,_tmpMomento);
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
  public Object tieneActiva(final String rutinaId,
      final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM ejecuciones WHERE rutinaId = ? AND estado != 'FINALIZADA')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rutinaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rutinaId);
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
  public Object paraSincronizar(final String ownerUid,
      final Continuation<? super List<com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity>> $completion) {
    final String _sql = "SELECT * FROM ejecuciones WHERE usuarioId = ? ORDER BY inicioReal DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ownerUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerUid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity>>() {
      @Override
      @NonNull
      public List<com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity> call() throws
          Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEjecucionId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRutinaId = CursorUtil.getColumnIndexOrThrow(_cursor, "rutinaId");
          final int _cursorIndexOfSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshot");
          final int _cursorIndexOfPasoActual = CursorUtil.getColumnIndexOrThrow(_cursor, "pasoActualIndex");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfEsInvitado = CursorUtil.getColumnIndexOrThrow(_cursor, "esInvitado");
          final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inicioReal");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "finReal");
          final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final List<com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity> _result = new ArrayList<com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity _item;
            final String _tmpEjecucionId;
            if (_cursor.isNull(_cursorIndexOfEjecucionId)) {
              _tmpEjecucionId = null;
            } else {
              _tmpEjecucionId = _cursor.getString(_cursorIndexOfEjecucionId);
            }
            final String _tmpRutinaId;
            if (_cursor.isNull(_cursorIndexOfRutinaId)) {
              _tmpRutinaId = null;
            } else {
              _tmpRutinaId = _cursor.getString(_cursorIndexOfRutinaId);
            }
            final String _tmpSnapshotJson;
            if (_cursor.isNull(_cursorIndexOfSnapshotJson)) {
              _tmpSnapshotJson = null;
            } else {
              _tmpSnapshotJson = _cursor.getString(_cursorIndexOfSnapshotJson);
            }
            final int _tmpPasoActual;
            _tmpPasoActual = _cursor.getInt(_cursorIndexOfPasoActual);
            final String _tmpEstado;
            if (_cursor.isNull(_cursorIndexOfEstado)) {
              _tmpEstado = null;
            } else {
              _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
            }
            final boolean _tmpEsInvitado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEsInvitado);
            _tmpEsInvitado = _tmp != 0;
            final long _tmpStartedAt;
            _tmpStartedAt = _cursor.getLong(_cursorIndexOfStartedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpOwnerUid;
            if (_cursor.isNull(_cursorIndexOfOwnerUid)) {
              _tmpOwnerUid = null;
            } else {
              _tmpOwnerUid = _cursor.getString(_cursorIndexOfOwnerUid);
            }
            _item = new com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity(_tmpEjecucionId,_tmpOwnerUid,_tmpRutinaId,_tmpSnapshotJson,_tmpPasoActual,_tmpEstado,_tmpEsInvitado,_tmpStartedAt,_tmpUpdatedAt);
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
  public Object obtenerPendienteDeReanudar(final String uid,
      final Continuation<? super EjecucionEntity> $completion) {
    final String _sql = "SELECT * FROM ejecuciones WHERE usuarioId = ? AND estado != 'FINALIZADA' AND esInvitado = 0 ORDER BY inicioReal DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EjecucionEntity>() {
      @Override
      @Nullable
      public EjecucionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRutinaId = CursorUtil.getColumnIndexOrThrow(_cursor, "rutinaId");
          final int _cursorIndexOfSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshot");
          final int _cursorIndexOfPasoActualIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pasoActualIndex");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfEsInvitado = CursorUtil.getColumnIndexOrThrow(_cursor, "esInvitado");
          final int _cursorIndexOfInicioReal = CursorUtil.getColumnIndexOrThrow(_cursor, "inicioReal");
          final int _cursorIndexOfFinReal = CursorUtil.getColumnIndexOrThrow(_cursor, "finReal");
          final int _cursorIndexOfUsuarioId = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final EjecucionEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpRutinaId;
            if (_cursor.isNull(_cursorIndexOfRutinaId)) {
              _tmpRutinaId = null;
            } else {
              _tmpRutinaId = _cursor.getString(_cursorIndexOfRutinaId);
            }
            final String _tmpSnapshot;
            if (_cursor.isNull(_cursorIndexOfSnapshot)) {
              _tmpSnapshot = null;
            } else {
              _tmpSnapshot = _cursor.getString(_cursorIndexOfSnapshot);
            }
            final int _tmpPasoActualIndex;
            _tmpPasoActualIndex = _cursor.getInt(_cursorIndexOfPasoActualIndex);
            final EstadoEjecucion _tmpEstado;
            _tmpEstado = __EstadoEjecucion_stringToEnum(_cursor.getString(_cursorIndexOfEstado));
            final boolean _tmpEsInvitado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEsInvitado);
            _tmpEsInvitado = _tmp != 0;
            final Instant _tmpInicioReal;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfInicioReal)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfInicioReal);
            }
            _tmpInicioReal = __converters.millisToInstant(_tmp_1);
            final Instant _tmpFinReal;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFinReal)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfFinReal);
            }
            _tmpFinReal = __converters.millisToInstant(_tmp_2);
            final String _tmpUsuarioId;
            if (_cursor.isNull(_cursorIndexOfUsuarioId)) {
              _tmpUsuarioId = null;
            } else {
              _tmpUsuarioId = _cursor.getString(_cursorIndexOfUsuarioId);
            }
            _result = new EjecucionEntity(_tmpId,_tmpRutinaId,_tmpSnapshot,_tmpPasoActualIndex,_tmpEstado,_tmpEsInvitado,_tmpInicioReal,_tmpFinReal,_tmpUsuarioId);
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
  public Object tienePendienteDeReanudar(final String uid,
      final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM ejecuciones WHERE usuarioId = ? AND estado != 'FINALIZADA' AND esInvitado = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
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
  public Object guardar(
      final com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity ejecucion,
      final Continuation<? super Unit> $completion) {
    return EjecucionDao.DefaultImpls.guardar(EjecucionDao_Impl.this, ejecucion, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private EstadoEjecucion __EstadoEjecucion_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "EN_CURSO": return EstadoEjecucion.EN_CURSO;
      case "PAUSADA": return EstadoEjecucion.PAUSADA;
      case "FINALIZADA": return EstadoEjecucion.FINALIZADA;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
