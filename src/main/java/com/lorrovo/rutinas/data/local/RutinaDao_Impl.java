package com.lorrovo.rutinas.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.lorrovo.rutinas.domain.model.EstadoRutina;
import com.lorrovo.rutinas.domain.model.TipoRutina;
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
import kotlinx.coroutines.flow.Flow;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class RutinaDao_Impl implements RutinaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity> __insertionAdapterOfRutinaEntityAsRutinaEntity;

  private final EntityInsertionAdapter<com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity> __insertionAdapterOfActividadEntityAsActividadEntity;

  private final EntityInsertionAdapter<com.lorrovo.frontend.features.rutinas.data.local.PasoEntity> __insertionAdapterOfPasoEntityAsPasoEntity;

  private final EntityInsertionAdapter<RutinaEntity> __insertionAdapterOfRutinaEntity;

  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter<ActividadEntity> __insertionAdapterOfActividadEntity;

  private final EntityInsertionAdapter<PasoEntity> __insertionAdapterOfPasoEntity;

  private final EntityDeletionOrUpdateAdapter<RutinaEntity> __deletionAdapterOfRutinaEntity;

  private final SharedSQLiteStatement __preparedStmtOfBorrarPasos;

  private final SharedSQLiteStatement __preparedStmtOfBorrarActividades;

  private final SharedSQLiteStatement __preparedStmtOfBorrar;

  private final SharedSQLiteStatement __preparedStmtOfMarcarPendienteEliminacion;

  private final SharedSQLiteStatement __preparedStmtOfEliminarPasosDePropietario;

  private final SharedSQLiteStatement __preparedStmtOfEliminarActividadesDePropietario;

  private final SharedSQLiteStatement __preparedStmtOfEliminarRutinasDePropietario;

  public RutinaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRutinaEntityAsRutinaEntity = new EntityInsertionAdapter<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `rutinas` (`id`,`usuarioId`,`tipo`,`nombre`,`descripcion`,`dias`,`horaInicio`,`estado`,`salteoHabilitado`,`pendienteEliminacion`,`version`,`fechaCreacion`,`fechaActualizacion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getOwnerUid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getOwnerUid());
        }
        if (entity.getTipo() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTipo());
        }
        if (entity.getNombre() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getNombre());
        }
        if (entity.getDescripcion() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDescripcion());
        }
        if (entity.getDiasJson() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDiasJson());
        }
        if (entity.getHoraInicio() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getHoraInicio());
        }
        if (entity.getEstado() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getEstado());
        }
        final int _tmp = entity.getSalteoHabilitado() ? 1 : 0;
        statement.bindLong(9, _tmp);
        final int _tmp_1 = entity.getPendienteEliminacion() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        statement.bindLong(11, entity.getVersion());
        statement.bindLong(12, entity.getFechaCreacion());
        statement.bindLong(13, entity.getFechaActualizacion());
      }
    };
    this.__insertionAdapterOfActividadEntityAsActividadEntity = new EntityInsertionAdapter<com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `actividades` (`id`,`rutinaId`,`nombre`,`orden`,`duracionEstimadaMinutos`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getRutinaId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRutinaId());
        }
        if (entity.getNombre() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNombre());
        }
        statement.bindLong(4, entity.getOrden());
        if (entity.getDuracionEstimadaMinutos() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getDuracionEstimadaMinutos());
        }
      }
    };
    this.__insertionAdapterOfPasoEntityAsPasoEntity = new EntityInsertionAdapter<com.lorrovo.frontend.features.rutinas.data.local.PasoEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `pasos` (`id`,`actividadId`,`nombre`,`orden`,`duracionMinutos`,`pictogramaRef`,`recursoAudio`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final com.lorrovo.frontend.features.rutinas.data.local.PasoEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getActividadId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getActividadId());
        }
        if (entity.getNombre() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNombre());
        }
        statement.bindLong(4, entity.getOrden());
        if (entity.getDuracionMinutos() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getDuracionMinutos());
        }
        // pasos.pictogramaRef is NOT NULL: a frontend step without a pictogram is stored blank, read back as none.
        statement.bindString(6, entity.getPictogramaRef() == null ? "" : entity.getPictogramaRef());
        if (entity.getRecursoAudio() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getRecursoAudio());
        }
      }
    };
    this.__insertionAdapterOfRutinaEntity = new EntityInsertionAdapter<RutinaEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `rutinas` (`id`,`tipo`,`nombre`,`descripcion`,`dias`,`horaInicio`,`estado`,`salteoHabilitado`,`pendienteEliminacion`,`version`,`fechaCreacion`,`fechaActualizacion`,`usuarioId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RutinaEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        statement.bindString(2, __TipoRutina_enumToString(entity.getTipo()));
        if (entity.getNombre() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNombre());
        }
        if (entity.getDescripcion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescripcion());
        }
        final String _tmp = __converters.daysToJson(entity.getDias());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        if (entity.getHoraInicio() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getHoraInicio());
        }
        statement.bindString(7, __EstadoRutina_enumToString(entity.getEstado()));
        final int _tmp_1 = entity.getSalteoHabilitado() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2 = entity.getPendienteEliminacion() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        statement.bindLong(10, entity.getVersion());
        final Long _tmp_3 = __converters.instantToMillis(entity.getFechaCreacion());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_3);
        }
        final Long _tmp_4 = __converters.instantToMillis(entity.getFechaActualizacion());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_4);
        }
        if (entity.getOwnerUid() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getOwnerUid());
        }
      }
    };
    this.__insertionAdapterOfActividadEntity = new EntityInsertionAdapter<ActividadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `actividades` (`id`,`rutinaId`,`nombre`,`orden`,`duracionEstimadaMinutos`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ActividadEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getRutinaId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRutinaId());
        }
        if (entity.getNombre() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNombre());
        }
        statement.bindLong(4, entity.getOrden());
        if (entity.getDuracionEstimadaMinutos() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getDuracionEstimadaMinutos());
        }
      }
    };
    this.__insertionAdapterOfPasoEntity = new EntityInsertionAdapter<PasoEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `pasos` (`id`,`actividadId`,`nombre`,`orden`,`duracionMinutos`,`pictogramaRef`,`recursoAudio`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PasoEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getActividadId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getActividadId());
        }
        if (entity.getNombre() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNombre());
        }
        statement.bindLong(4, entity.getOrden());
        if (entity.getDuracionMinutos() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getDuracionMinutos());
        }
        if (entity.getPictogramaRef() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPictogramaRef());
        }
        if (entity.getRecursoAudio() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getRecursoAudio());
        }
      }
    };
    this.__deletionAdapterOfRutinaEntity = new EntityDeletionOrUpdateAdapter<RutinaEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `rutinas` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RutinaEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    this.__preparedStmtOfBorrarPasos = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM pasos WHERE actividadId IN (SELECT id FROM actividades WHERE rutinaId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarActividades = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM actividades WHERE rutinaId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfBorrar = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM rutinas WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarcarPendienteEliminacion = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE rutinas SET pendienteEliminacion = 1 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfEliminarPasosDePropietario = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM pasos WHERE actividadId IN (SELECT a.id FROM actividades a JOIN rutinas r ON r.id = a.rutinaId WHERE r.usuarioId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfEliminarActividadesDePropietario = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM actividades WHERE rutinaId IN (SELECT id FROM rutinas WHERE usuarioId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfEliminarRutinasDePropietario = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM rutinas WHERE usuarioId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object guardarRutina(
      final com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity rutina,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRutinaEntityAsRutinaEntity.insert(rutina);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object guardarActividades(
      final List<com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity> actividades,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfActividadEntityAsActividadEntity.insert(actividades);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object guardarPasos(
      final List<com.lorrovo.frontend.features.rutinas.data.local.PasoEntity> pasos,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPasoEntityAsPasoEntity.insert(pasos);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertarRutina(final RutinaEntity rutina,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRutinaEntity.insert(rutina);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertarActividades(final List<ActividadEntity> actividades,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfActividadEntity.insert(actividades);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertarPasos(final List<PasoEntity> pasos,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPasoEntity.insert(pasos);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object eliminarRutina(final RutinaEntity rutina,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfRutinaEntity.handle(rutina);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object guardarRutinaCompleta(final RutinaEntity rutina,
      final List<ActividadEntity> actividades, final List<PasoEntity> pasos,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RutinaDao.DefaultImpls.guardarRutinaCompleta(RutinaDao_Impl.this, rutina, actividades, pasos, __cont), $completion);
  }

  @Override
  public Object reemplazarRutinaSincronizada(final RutinaEntity rutina,
      final List<ActividadEntity> actividades, final List<PasoEntity> pasos,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RutinaDao.DefaultImpls.reemplazarRutinaSincronizada(RutinaDao_Impl.this, rutina, actividades, pasos, __cont), $completion);
  }

  @Override
  public Object borrarDePropietario(final String uid,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RutinaDao.DefaultImpls.borrarDePropietario(RutinaDao_Impl.this, uid, __cont), $completion);
  }

  @Override
  public Object borrarPasos(final String rutinaId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarPasos.acquire();
        int _argIndex = 1;
        if (rutinaId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rutinaId);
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
          __preparedStmtOfBorrarPasos.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarActividades(final String rutinaId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarActividades.acquire();
        int _argIndex = 1;
        if (rutinaId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rutinaId);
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
          __preparedStmtOfBorrarActividades.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrar(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrar.acquire();
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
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
          __preparedStmtOfBorrar.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object eliminarPasosDeRutina(final String rutinaId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarPasos.acquire();
        int _argIndex = 1;
        if (rutinaId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rutinaId);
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
          __preparedStmtOfBorrarPasos.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object eliminarActividadesDeRutina(final String rutinaId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarActividades.acquire();
        int _argIndex = 1;
        if (rutinaId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rutinaId);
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
          __preparedStmtOfBorrarActividades.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object marcarPendienteEliminacion(final String rutinaId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarcarPendienteEliminacion.acquire();
        int _argIndex = 1;
        if (rutinaId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rutinaId);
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
          __preparedStmtOfMarcarPendienteEliminacion.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object eliminarPasosDePropietario(final String uid,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfEliminarPasosDePropietario.acquire();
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
          __preparedStmtOfEliminarPasosDePropietario.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object eliminarActividadesDePropietario(final String uid,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfEliminarActividadesDePropietario.acquire();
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
          __preparedStmtOfEliminarActividadesDePropietario.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object eliminarRutinasDePropietario(final String uid,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfEliminarRutinasDePropietario.acquire();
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
          __preparedStmtOfEliminarRutinasDePropietario.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object listarPorOwner(final String ownerUid,
      final Continuation<? super List<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity>> $completion) {
    final String _sql = "SELECT * FROM rutinas WHERE usuarioId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ownerUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerUid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity>>() {
      @Override
      @NonNull
      public List<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity> call() throws
          Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfDescripcion = CursorUtil.getColumnIndexOrThrow(_cursor, "descripcion");
          final int _cursorIndexOfDiasJson = CursorUtil.getColumnIndexOrThrow(_cursor, "dias");
          final int _cursorIndexOfHoraInicio = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfSalteoHabilitado = CursorUtil.getColumnIndexOrThrow(_cursor, "salteoHabilitado");
          final int _cursorIndexOfPendienteEliminacion = CursorUtil.getColumnIndexOrThrow(_cursor, "pendienteEliminacion");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfFechaCreacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaCreacion");
          final int _cursorIndexOfFechaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaActualizacion");
          final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final List<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity> _result = new ArrayList<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpTipo;
            if (_cursor.isNull(_cursorIndexOfTipo)) {
              _tmpTipo = null;
            } else {
              _tmpTipo = _cursor.getString(_cursorIndexOfTipo);
            }
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final String _tmpDescripcion;
            if (_cursor.isNull(_cursorIndexOfDescripcion)) {
              _tmpDescripcion = null;
            } else {
              _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
            }
            final String _tmpDiasJson;
            if (_cursor.isNull(_cursorIndexOfDiasJson)) {
              _tmpDiasJson = null;
            } else {
              _tmpDiasJson = _cursor.getString(_cursorIndexOfDiasJson);
            }
            final String _tmpHoraInicio;
            if (_cursor.isNull(_cursorIndexOfHoraInicio)) {
              _tmpHoraInicio = null;
            } else {
              _tmpHoraInicio = _cursor.getString(_cursorIndexOfHoraInicio);
            }
            final String _tmpEstado;
            if (_cursor.isNull(_cursorIndexOfEstado)) {
              _tmpEstado = null;
            } else {
              _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
            }
            final boolean _tmpSalteoHabilitado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSalteoHabilitado);
            _tmpSalteoHabilitado = _tmp != 0;
            final boolean _tmpPendienteEliminacion;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendienteEliminacion);
            _tmpPendienteEliminacion = _tmp_1 != 0;
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final long _tmpFechaCreacion;
            _tmpFechaCreacion = _cursor.getLong(_cursorIndexOfFechaCreacion);
            final long _tmpFechaActualizacion;
            _tmpFechaActualizacion = _cursor.getLong(_cursorIndexOfFechaActualizacion);
            final String _tmpOwnerUid;
            if (_cursor.isNull(_cursorIndexOfOwnerUid)) {
              _tmpOwnerUid = null;
            } else {
              _tmpOwnerUid = _cursor.getString(_cursorIndexOfOwnerUid);
            }
            _item = new com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity(_tmpId,_tmpOwnerUid,_tmpTipo,_tmpNombre,_tmpDescripcion,_tmpDiasJson,_tmpHoraInicio,_tmpEstado,_tmpSalteoHabilitado,_tmpPendienteEliminacion,_tmpVersion,_tmpFechaCreacion,_tmpFechaActualizacion);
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
  public Flow<List<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity>> observarPorOwner(
      final String ownerUid) {
    final String _sql = "SELECT * FROM rutinas WHERE usuarioId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ownerUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerUid);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"rutinas"}, new Callable<List<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity>>() {
      @Override
      @NonNull
      public List<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity> call() throws
          Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfDescripcion = CursorUtil.getColumnIndexOrThrow(_cursor, "descripcion");
          final int _cursorIndexOfDiasJson = CursorUtil.getColumnIndexOrThrow(_cursor, "dias");
          final int _cursorIndexOfHoraInicio = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfSalteoHabilitado = CursorUtil.getColumnIndexOrThrow(_cursor, "salteoHabilitado");
          final int _cursorIndexOfPendienteEliminacion = CursorUtil.getColumnIndexOrThrow(_cursor, "pendienteEliminacion");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfFechaCreacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaCreacion");
          final int _cursorIndexOfFechaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaActualizacion");
          final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final List<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity> _result = new ArrayList<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpTipo;
            if (_cursor.isNull(_cursorIndexOfTipo)) {
              _tmpTipo = null;
            } else {
              _tmpTipo = _cursor.getString(_cursorIndexOfTipo);
            }
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final String _tmpDescripcion;
            if (_cursor.isNull(_cursorIndexOfDescripcion)) {
              _tmpDescripcion = null;
            } else {
              _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
            }
            final String _tmpDiasJson;
            if (_cursor.isNull(_cursorIndexOfDiasJson)) {
              _tmpDiasJson = null;
            } else {
              _tmpDiasJson = _cursor.getString(_cursorIndexOfDiasJson);
            }
            final String _tmpHoraInicio;
            if (_cursor.isNull(_cursorIndexOfHoraInicio)) {
              _tmpHoraInicio = null;
            } else {
              _tmpHoraInicio = _cursor.getString(_cursorIndexOfHoraInicio);
            }
            final String _tmpEstado;
            if (_cursor.isNull(_cursorIndexOfEstado)) {
              _tmpEstado = null;
            } else {
              _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
            }
            final boolean _tmpSalteoHabilitado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSalteoHabilitado);
            _tmpSalteoHabilitado = _tmp != 0;
            final boolean _tmpPendienteEliminacion;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendienteEliminacion);
            _tmpPendienteEliminacion = _tmp_1 != 0;
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final long _tmpFechaCreacion;
            _tmpFechaCreacion = _cursor.getLong(_cursorIndexOfFechaCreacion);
            final long _tmpFechaActualizacion;
            _tmpFechaActualizacion = _cursor.getLong(_cursorIndexOfFechaActualizacion);
            final String _tmpOwnerUid;
            if (_cursor.isNull(_cursorIndexOfOwnerUid)) {
              _tmpOwnerUid = null;
            } else {
              _tmpOwnerUid = _cursor.getString(_cursorIndexOfOwnerUid);
            }
            _item = new com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity(_tmpId,_tmpOwnerUid,_tmpTipo,_tmpNombre,_tmpDescripcion,_tmpDiasJson,_tmpHoraInicio,_tmpEstado,_tmpSalteoHabilitado,_tmpPendienteEliminacion,_tmpVersion,_tmpFechaCreacion,_tmpFechaActualizacion);
            _result.add(_item);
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
  public Object buscar(final String id,
      final Continuation<? super com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity> $completion) {
    final String _sql = "SELECT * FROM rutinas WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity>() {
      @Override
      @Nullable
      public com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfDescripcion = CursorUtil.getColumnIndexOrThrow(_cursor, "descripcion");
          final int _cursorIndexOfDiasJson = CursorUtil.getColumnIndexOrThrow(_cursor, "dias");
          final int _cursorIndexOfHoraInicio = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfSalteoHabilitado = CursorUtil.getColumnIndexOrThrow(_cursor, "salteoHabilitado");
          final int _cursorIndexOfPendienteEliminacion = CursorUtil.getColumnIndexOrThrow(_cursor, "pendienteEliminacion");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfFechaCreacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaCreacion");
          final int _cursorIndexOfFechaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaActualizacion");
          final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpTipo;
            if (_cursor.isNull(_cursorIndexOfTipo)) {
              _tmpTipo = null;
            } else {
              _tmpTipo = _cursor.getString(_cursorIndexOfTipo);
            }
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final String _tmpDescripcion;
            if (_cursor.isNull(_cursorIndexOfDescripcion)) {
              _tmpDescripcion = null;
            } else {
              _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
            }
            final String _tmpDiasJson;
            if (_cursor.isNull(_cursorIndexOfDiasJson)) {
              _tmpDiasJson = null;
            } else {
              _tmpDiasJson = _cursor.getString(_cursorIndexOfDiasJson);
            }
            final String _tmpHoraInicio;
            if (_cursor.isNull(_cursorIndexOfHoraInicio)) {
              _tmpHoraInicio = null;
            } else {
              _tmpHoraInicio = _cursor.getString(_cursorIndexOfHoraInicio);
            }
            final String _tmpEstado;
            if (_cursor.isNull(_cursorIndexOfEstado)) {
              _tmpEstado = null;
            } else {
              _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
            }
            final boolean _tmpSalteoHabilitado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSalteoHabilitado);
            _tmpSalteoHabilitado = _tmp != 0;
            final boolean _tmpPendienteEliminacion;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendienteEliminacion);
            _tmpPendienteEliminacion = _tmp_1 != 0;
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final long _tmpFechaCreacion;
            _tmpFechaCreacion = _cursor.getLong(_cursorIndexOfFechaCreacion);
            final long _tmpFechaActualizacion;
            _tmpFechaActualizacion = _cursor.getLong(_cursorIndexOfFechaActualizacion);
            final String _tmpOwnerUid;
            if (_cursor.isNull(_cursorIndexOfOwnerUid)) {
              _tmpOwnerUid = null;
            } else {
              _tmpOwnerUid = _cursor.getString(_cursorIndexOfOwnerUid);
            }
            _result = new com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity(_tmpId,_tmpOwnerUid,_tmpTipo,_tmpNombre,_tmpDescripcion,_tmpDiasJson,_tmpHoraInicio,_tmpEstado,_tmpSalteoHabilitado,_tmpPendienteEliminacion,_tmpVersion,_tmpFechaCreacion,_tmpFechaActualizacion);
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
  public Object actividades(final String rutinaId,
      final Continuation<? super List<com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity>> $completion) {
    final String _sql = "SELECT * FROM actividades WHERE rutinaId = ? ORDER BY orden";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rutinaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rutinaId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity>>() {
      @Override
      @NonNull
      public List<com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity> call() throws
          Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRutinaId = CursorUtil.getColumnIndexOrThrow(_cursor, "rutinaId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfDuracionEstimadaMinutos = CursorUtil.getColumnIndexOrThrow(_cursor, "duracionEstimadaMinutos");
          final List<com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity> _result = new ArrayList<com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity _item;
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
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final Integer _tmpDuracionEstimadaMinutos;
            if (_cursor.isNull(_cursorIndexOfDuracionEstimadaMinutos)) {
              _tmpDuracionEstimadaMinutos = null;
            } else {
              _tmpDuracionEstimadaMinutos = _cursor.getInt(_cursorIndexOfDuracionEstimadaMinutos);
            }
            _item = new com.lorrovo.frontend.features.rutinas.data.local.ActividadEntity(_tmpId,_tmpRutinaId,_tmpNombre,_tmpOrden,_tmpDuracionEstimadaMinutos);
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
  public Object pasos(final String rutinaId,
      final Continuation<? super List<com.lorrovo.frontend.features.rutinas.data.local.PasoEntity>> $completion) {
    final String _sql = "SELECT * FROM pasos WHERE actividadId IN (SELECT id FROM actividades WHERE rutinaId = ?) ORDER BY orden";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rutinaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rutinaId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<com.lorrovo.frontend.features.rutinas.data.local.PasoEntity>>() {
      @Override
      @NonNull
      public List<com.lorrovo.frontend.features.rutinas.data.local.PasoEntity> call() throws
          Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActividadId = CursorUtil.getColumnIndexOrThrow(_cursor, "actividadId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfDuracionMinutos = CursorUtil.getColumnIndexOrThrow(_cursor, "duracionMinutos");
          final int _cursorIndexOfPictogramaRef = CursorUtil.getColumnIndexOrThrow(_cursor, "pictogramaRef");
          final int _cursorIndexOfRecursoAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "recursoAudio");
          final List<com.lorrovo.frontend.features.rutinas.data.local.PasoEntity> _result = new ArrayList<com.lorrovo.frontend.features.rutinas.data.local.PasoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final com.lorrovo.frontend.features.rutinas.data.local.PasoEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpActividadId;
            if (_cursor.isNull(_cursorIndexOfActividadId)) {
              _tmpActividadId = null;
            } else {
              _tmpActividadId = _cursor.getString(_cursorIndexOfActividadId);
            }
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final Integer _tmpDuracionMinutos;
            if (_cursor.isNull(_cursorIndexOfDuracionMinutos)) {
              _tmpDuracionMinutos = null;
            } else {
              _tmpDuracionMinutos = _cursor.getInt(_cursorIndexOfDuracionMinutos);
            }
            final String _tmpPictogramaRef;
            if (_cursor.isNull(_cursorIndexOfPictogramaRef)) {
              _tmpPictogramaRef = null;
            } else {
              _tmpPictogramaRef = _cursor.getString(_cursorIndexOfPictogramaRef);
            }
            final String _tmpRecursoAudio;
            if (_cursor.isNull(_cursorIndexOfRecursoAudio)) {
              _tmpRecursoAudio = null;
            } else {
              _tmpRecursoAudio = _cursor.getString(_cursorIndexOfRecursoAudio);
            }
            _item = new com.lorrovo.frontend.features.rutinas.data.local.PasoEntity(_tmpId,_tmpActividadId,_tmpNombre,_tmpOrden,_tmpDuracionMinutos,_tmpPictogramaRef,_tmpRecursoAudio);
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
  public Flow<List<RutinaEntity>> observarRutinas(final String usuarioId) {
    final String _sql = "SELECT * FROM rutinas WHERE usuarioId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (usuarioId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, usuarioId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"rutinas"}, new Callable<List<RutinaEntity>>() {
      @Override
      @NonNull
      public List<RutinaEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfDescripcion = CursorUtil.getColumnIndexOrThrow(_cursor, "descripcion");
          final int _cursorIndexOfDias = CursorUtil.getColumnIndexOrThrow(_cursor, "dias");
          final int _cursorIndexOfHoraInicio = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfSalteoHabilitado = CursorUtil.getColumnIndexOrThrow(_cursor, "salteoHabilitado");
          final int _cursorIndexOfPendienteEliminacion = CursorUtil.getColumnIndexOrThrow(_cursor, "pendienteEliminacion");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfFechaCreacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaCreacion");
          final int _cursorIndexOfFechaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaActualizacion");
          final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final List<RutinaEntity> _result = new ArrayList<RutinaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RutinaEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final TipoRutina _tmpTipo;
            _tmpTipo = __TipoRutina_stringToEnum(_cursor.getString(_cursorIndexOfTipo));
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final String _tmpDescripcion;
            if (_cursor.isNull(_cursorIndexOfDescripcion)) {
              _tmpDescripcion = null;
            } else {
              _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
            }
            final List<Integer> _tmpDias;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDias)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDias);
            }
            _tmpDias = __converters.jsonToDays(_tmp);
            final String _tmpHoraInicio;
            if (_cursor.isNull(_cursorIndexOfHoraInicio)) {
              _tmpHoraInicio = null;
            } else {
              _tmpHoraInicio = _cursor.getString(_cursorIndexOfHoraInicio);
            }
            final EstadoRutina _tmpEstado;
            _tmpEstado = __EstadoRutina_stringToEnum(_cursor.getString(_cursorIndexOfEstado));
            final boolean _tmpSalteoHabilitado;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSalteoHabilitado);
            _tmpSalteoHabilitado = _tmp_1 != 0;
            final boolean _tmpPendienteEliminacion;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPendienteEliminacion);
            _tmpPendienteEliminacion = _tmp_2 != 0;
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final Instant _tmpFechaCreacion;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfFechaCreacion)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfFechaCreacion);
            }
            _tmpFechaCreacion = __converters.millisToInstant(_tmp_3);
            final Instant _tmpFechaActualizacion;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfFechaActualizacion)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfFechaActualizacion);
            }
            _tmpFechaActualizacion = __converters.millisToInstant(_tmp_4);
            final String _tmpOwnerUid;
            if (_cursor.isNull(_cursorIndexOfOwnerUid)) {
              _tmpOwnerUid = null;
            } else {
              _tmpOwnerUid = _cursor.getString(_cursorIndexOfOwnerUid);
            }
            _item = new RutinaEntity(_tmpId,_tmpTipo,_tmpNombre,_tmpDescripcion,_tmpDias,_tmpHoraInicio,_tmpEstado,_tmpSalteoHabilitado,_tmpPendienteEliminacion,_tmpVersion,_tmpFechaCreacion,_tmpFechaActualizacion,_tmpOwnerUid);
            _result.add(_item);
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
  public Object obtenerRutina(final String id,
      final Continuation<? super RutinaEntity> $completion) {
    final String _sql = "SELECT * FROM rutinas WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RutinaEntity>() {
      @Override
      @Nullable
      public RutinaEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfDescripcion = CursorUtil.getColumnIndexOrThrow(_cursor, "descripcion");
          final int _cursorIndexOfDias = CursorUtil.getColumnIndexOrThrow(_cursor, "dias");
          final int _cursorIndexOfHoraInicio = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfSalteoHabilitado = CursorUtil.getColumnIndexOrThrow(_cursor, "salteoHabilitado");
          final int _cursorIndexOfPendienteEliminacion = CursorUtil.getColumnIndexOrThrow(_cursor, "pendienteEliminacion");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfFechaCreacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaCreacion");
          final int _cursorIndexOfFechaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaActualizacion");
          final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final RutinaEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final TipoRutina _tmpTipo;
            _tmpTipo = __TipoRutina_stringToEnum(_cursor.getString(_cursorIndexOfTipo));
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final String _tmpDescripcion;
            if (_cursor.isNull(_cursorIndexOfDescripcion)) {
              _tmpDescripcion = null;
            } else {
              _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
            }
            final List<Integer> _tmpDias;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDias)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDias);
            }
            _tmpDias = __converters.jsonToDays(_tmp);
            final String _tmpHoraInicio;
            if (_cursor.isNull(_cursorIndexOfHoraInicio)) {
              _tmpHoraInicio = null;
            } else {
              _tmpHoraInicio = _cursor.getString(_cursorIndexOfHoraInicio);
            }
            final EstadoRutina _tmpEstado;
            _tmpEstado = __EstadoRutina_stringToEnum(_cursor.getString(_cursorIndexOfEstado));
            final boolean _tmpSalteoHabilitado;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSalteoHabilitado);
            _tmpSalteoHabilitado = _tmp_1 != 0;
            final boolean _tmpPendienteEliminacion;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPendienteEliminacion);
            _tmpPendienteEliminacion = _tmp_2 != 0;
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final Instant _tmpFechaCreacion;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfFechaCreacion)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfFechaCreacion);
            }
            _tmpFechaCreacion = __converters.millisToInstant(_tmp_3);
            final Instant _tmpFechaActualizacion;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfFechaActualizacion)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfFechaActualizacion);
            }
            _tmpFechaActualizacion = __converters.millisToInstant(_tmp_4);
            final String _tmpOwnerUid;
            if (_cursor.isNull(_cursorIndexOfOwnerUid)) {
              _tmpOwnerUid = null;
            } else {
              _tmpOwnerUid = _cursor.getString(_cursorIndexOfOwnerUid);
            }
            _result = new RutinaEntity(_tmpId,_tmpTipo,_tmpNombre,_tmpDescripcion,_tmpDias,_tmpHoraInicio,_tmpEstado,_tmpSalteoHabilitado,_tmpPendienteEliminacion,_tmpVersion,_tmpFechaCreacion,_tmpFechaActualizacion,_tmpOwnerUid);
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
  public Object obtenerActividades(final String rutinaId,
      final Continuation<? super List<ActividadEntity>> $completion) {
    final String _sql = "SELECT * FROM actividades WHERE rutinaId = ? ORDER BY orden";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rutinaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rutinaId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActividadEntity>>() {
      @Override
      @NonNull
      public List<ActividadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRutinaId = CursorUtil.getColumnIndexOrThrow(_cursor, "rutinaId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfDuracionEstimadaMinutos = CursorUtil.getColumnIndexOrThrow(_cursor, "duracionEstimadaMinutos");
          final List<ActividadEntity> _result = new ArrayList<ActividadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActividadEntity _item;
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
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final Integer _tmpDuracionEstimadaMinutos;
            if (_cursor.isNull(_cursorIndexOfDuracionEstimadaMinutos)) {
              _tmpDuracionEstimadaMinutos = null;
            } else {
              _tmpDuracionEstimadaMinutos = _cursor.getInt(_cursorIndexOfDuracionEstimadaMinutos);
            }
            _item = new ActividadEntity(_tmpId,_tmpRutinaId,_tmpNombre,_tmpOrden,_tmpDuracionEstimadaMinutos);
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
  public Object obtenerPasos(final String actividadId,
      final Continuation<? super List<PasoEntity>> $completion) {
    final String _sql = "SELECT * FROM pasos WHERE actividadId = ? ORDER BY orden";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (actividadId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, actividadId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PasoEntity>>() {
      @Override
      @NonNull
      public List<PasoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActividadId = CursorUtil.getColumnIndexOrThrow(_cursor, "actividadId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfDuracionMinutos = CursorUtil.getColumnIndexOrThrow(_cursor, "duracionMinutos");
          final int _cursorIndexOfPictogramaRef = CursorUtil.getColumnIndexOrThrow(_cursor, "pictogramaRef");
          final int _cursorIndexOfRecursoAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "recursoAudio");
          final List<PasoEntity> _result = new ArrayList<PasoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PasoEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpActividadId;
            if (_cursor.isNull(_cursorIndexOfActividadId)) {
              _tmpActividadId = null;
            } else {
              _tmpActividadId = _cursor.getString(_cursorIndexOfActividadId);
            }
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final Integer _tmpDuracionMinutos;
            if (_cursor.isNull(_cursorIndexOfDuracionMinutos)) {
              _tmpDuracionMinutos = null;
            } else {
              _tmpDuracionMinutos = _cursor.getInt(_cursorIndexOfDuracionMinutos);
            }
            final String _tmpPictogramaRef;
            if (_cursor.isNull(_cursorIndexOfPictogramaRef)) {
              _tmpPictogramaRef = null;
            } else {
              _tmpPictogramaRef = _cursor.getString(_cursorIndexOfPictogramaRef);
            }
            final String _tmpRecursoAudio;
            if (_cursor.isNull(_cursorIndexOfRecursoAudio)) {
              _tmpRecursoAudio = null;
            } else {
              _tmpRecursoAudio = _cursor.getString(_cursorIndexOfRecursoAudio);
            }
            _item = new PasoEntity(_tmpId,_tmpActividadId,_tmpNombre,_tmpOrden,_tmpDuracionMinutos,_tmpPictogramaRef,_tmpRecursoAudio);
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
  public Object tieneEjecucionActiva(final String rutinaId,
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private String __TipoRutina_enumToString(@NonNull final TipoRutina _value) {
    switch (_value) {
      case PERSONALIZADA: return "PERSONALIZADA";
      case COPIA_PLANTILLA: return "COPIA_PLANTILLA";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  private String __EstadoRutina_enumToString(@NonNull final EstadoRutina _value) {
    switch (_value) {
      case ACTIVA: return "ACTIVA";
      case INACTIVA: return "INACTIVA";
      case ARCHIVADA: return "ARCHIVADA";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  private TipoRutina __TipoRutina_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "PERSONALIZADA": return TipoRutina.PERSONALIZADA;
      case "COPIA_PLANTILLA": return TipoRutina.COPIA_PLANTILLA;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  private EstadoRutina __EstadoRutina_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "ACTIVA": return EstadoRutina.ACTIVA;
      case "INACTIVA": return EstadoRutina.INACTIVA;
      case "ARCHIVADA": return EstadoRutina.ARCHIVADA;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
