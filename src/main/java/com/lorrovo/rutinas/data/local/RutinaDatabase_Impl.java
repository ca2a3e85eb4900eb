/*
 * Defines, creates and checks the local SQLite schema for a Room database, and hands out one
 * shared DAO object for each data area. createOpenHelper wraps a RoomOpenHelper.Delegate in the
 * open helper from the configured factory. Room then calls back into the delegate to create tables
 * on a fresh file, drop them on a destructive migration, validate them against the expected layout
 * after a migration or when a pre-Room database is first opened, and start the invalidation
 * tracker on open. The table list appears in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, and all of these must stay in step. Each DAO
 * accessor builds its implementation lazily under the database's own monitor and caches it in a
 * volatile field.
 */
package com.lorrovo.rutinas.data.local;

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

import com.lorrovo.rutinas.data.account.AccountLocalDao;
import com.lorrovo.rutinas.data.account.AccountLocalDao_Impl;
import com.lorrovo.rutinas.data.account.TrustedContactDao;
import com.lorrovo.rutinas.data.account.TrustedContactDao_Impl;
import com.lorrovo.rutinas.security.data.SensitiveActionValidationDao;
import com.lorrovo.rutinas.security.data.SensitiveActionValidationDao_Impl;
import com.lorrovo.rutinas.security.data.TutorPasswordDao;
import com.lorrovo.rutinas.security.data.TutorPasswordDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete RutinaDatabase that Room instantiates; every DAO it returns receives this instance, so
 * they share one connection pool, one transaction context and one invalidation tracker.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RutinaDatabase_Impl extends RutinaDatabase {
  // Cached DAO, null until rutinaDao() first runs; volatile so a thread taking the unlocked fast
  // path sees a fully constructed object.
  private volatile RutinaDao _rutinaDao;

  private volatile EjecucionDao _ejecucionDao;

  private volatile RegistroEventoDao _registroEventoDao;

  private volatile CambioPendienteDao _cambioPendienteDao;

  // The account and security DAOs below follow the same caching rule as those above: null until
  // their accessor first runs, then reused for the life of this database object.
  private volatile TrustedContactDao _trustedContactDao;

  private volatile TutorPasswordDao _tutorPasswordDao;

  private volatile SensitiveActionValidationDao _sensitiveActionValidationDao;

  private volatile AccountLocalDao _accountLocalDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 3 is the schema version; when a file holds another version, RoomOpenHelper looks for
    // migrations in config and, if destructive fallback is allowed and none fit, calls
    // dropAllTables then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Flags such as salteoHabilitado and pendienteEliminacion are kept as INTEGER, so a Kotlin
        // or Java boolean reads back as 0 or 1; only descripcion and horaInicio accept NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `rutinas` (`id` TEXT NOT NULL, `tipo` TEXT NOT NULL, `nombre` TEXT NOT NULL, `descripcion` TEXT, `dias` TEXT NOT NULL, `horaInicio` TEXT, `estado` TEXT NOT NULL, `salteoHabilitado` INTEGER NOT NULL, `pendienteEliminacion` INTEGER NOT NULL, `version` INTEGER NOT NULL, `fechaCreacion` INTEGER NOT NULL, `fechaActualizacion` INTEGER NOT NULL, `usuarioId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // rutinaId refers to rutinas.id by value only; there is no FOREIGN KEY clause, so deleting
        // a rutina leaves its actividades rows in place unless they are removed separately.
        db.execSQL("CREATE TABLE IF NOT EXISTS `actividades` (`id` TEXT NOT NULL, `rutinaId` TEXT NOT NULL, `nombre` TEXT NOT NULL, `orden` INTEGER NOT NULL, `duracionEstimadaMinutos` INTEGER, PRIMARY KEY(`id`))");
        // Same by-value link as above, here from pasos.actividadId to actividades.id, with orden
        // giving the sequence within one actividad.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pasos` (`id` TEXT NOT NULL, `actividadId` TEXT NOT NULL, `nombre` TEXT NOT NULL, `orden` INTEGER NOT NULL, `duracionMinutos` INTEGER, `pictogramaRef` TEXT NOT NULL, `recursoAudio` TEXT, PRIMARY KEY(`id`))");
        // The row keeps snapshot as TEXT alongside rutinaId, and pasoActualIndex is a plain
        // integer with no bound enforced by the schema; finReal is the only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ejecuciones` (`id` TEXT NOT NULL, `rutinaId` TEXT NOT NULL, `snapshot` TEXT NOT NULL, `pasoActualIndex` INTEGER NOT NULL, `estado` TEXT NOT NULL, `esInvitado` INTEGER NOT NULL, `inicioReal` INTEGER NOT NULL, `finReal` INTEGER, `usuarioId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `registros_evento` (`id` TEXT NOT NULL, `ejecucionId` TEXT NOT NULL, `tipo` TEXT NOT NULL, `pasoId` TEXT, `momento` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // payloadJson is stored as opaque TEXT; the schema does not check that it parses, and
        // entidadId has no index or uniqueness, so several pending changes for the same entity can
        // coexist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cambios_pendientes` (`id` TEXT NOT NULL, `entidad` TEXT NOT NULL, `entidadId` TEXT NOT NULL, `operacion` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `creadoEn` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key means the same contact id may appear under different ownerKey values
        // but only once per owner.
        db.execSQL("CREATE TABLE IF NOT EXISTS `trusted_contacts` (`ownerKey` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `relation` TEXT, `countryCode` TEXT, `isPrimary` INTEGER NOT NULL, `assignedAt` INTEGER NOT NULL, PRIMARY KEY(`ownerKey`, `id`))");
        // Together with the key, this unique index forbids two contacts with the same phone for
        // one owner; an insert that breaks it fails or replaces, depending on the DAO's conflict
        // strategy.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_trusted_contacts_ownerKey_phone` ON `trusted_contacts` (`ownerKey`, `phone`)");
        // One row per ownerKey; version and updatedAt are plain integers here, and any ordering or
        // conflict rule between them lives outside the schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `account_local` (`ownerKey` TEXT NOT NULL, `contactsConfigurationComplete` INTEGER NOT NULL, `localPhoto` TEXT, `lastEmergencyCallAt` INTEGER, `updatedAt` INTEGER NOT NULL, `version` INTEGER NOT NULL, `displayName` TEXT NOT NULL, `email` TEXT NOT NULL, `emailVerified` INTEGER NOT NULL, `linkedName` TEXT, `pendingDeletion` INTEGER NOT NULL, `syncConflict` INTEGER NOT NULL, PRIMARY KEY(`ownerKey`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tutor_credentials` (`accountId` TEXT NOT NULL, `passwordHash` TEXT NOT NULL, `passwordSalt` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `updatedBySource` TEXT NOT NULL, PRIMARY KEY(`accountId`))");
        // Keyed on the pair (accountId, action), so each account holds at most one counter row per
        // action.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sensitive_attempts` (`accountId` TEXT NOT NULL, `action` TEXT NOT NULL, `failedAttempts` INTEGER NOT NULL, `blockedUntil` INTEGER NOT NULL, PRIMARY KEY(`accountId`, `action`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sensitive_action_validations` (`requestId` TEXT NOT NULL, `action` TEXT NOT NULL, `accountId` TEXT NOT NULL, `actorUid` TEXT NOT NULL, `status` TEXT NOT NULL, `failedAttempts` INTEGER NOT NULL, `blockedUntil` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, `usedAt` INTEGER, `cancelledAt` INTEGER, `operationConsumedAt` INTEGER, PRIMARY KEY(`requestId`))");
        // Room's bookkeeping table; it is not in dropAllTables or clearAllTables, so it survives
        // both.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites any earlier row; RoomOpenHelper later compares this stored
        // string with the first hash passed to its constructor and refuses to open on a mismatch.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b8519c2b3634907932c5abbd3cb4beeb')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `rutinas`");
        db.execSQL("DROP TABLE IF EXISTS `actividades`");
        db.execSQL("DROP TABLE IF EXISTS `pasos`");
        db.execSQL("DROP TABLE IF EXISTS `ejecuciones`");
        db.execSQL("DROP TABLE IF EXISTS `registros_evento`");
        db.execSQL("DROP TABLE IF EXISTS `cambios_pendientes`");
        db.execSQL("DROP TABLE IF EXISTS `trusted_contacts`");
        db.execSQL("DROP TABLE IF EXISTS `account_local`");
        db.execSQL("DROP TABLE IF EXISTS `tutor_credentials`");
        db.execSQL("DROP TABLE IF EXISTS `sensitive_attempts`");
        db.execSQL("DROP TABLE IF EXISTS `sensitive_action_validations`");
        // Copied to a local once; mCallbacks is null when the builder registered no callbacks,
        // hence the null check.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Callbacks get the same database handle after the drops, so they can inspect or log
            // the emptied schema.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set and the tracker is initialised before user callbacks run, so a callback
        // that queries or writes through this database finds both ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, NOT NULL flag, 1-based primary-key position (0
        // means not in the key), default value and origin; for example id is ("TEXT", true, 1),
        // which mirrors `id` TEXT NOT NULL, PRIMARY KEY(`id`).
        final HashMap<String, TableInfo.Column> _columnsRutinas = new HashMap<String, TableInfo.Column>(13);
        _columnsRutinas.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("tipo", new TableInfo.Column("tipo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("descripcion", new TableInfo.Column("descripcion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("dias", new TableInfo.Column("dias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("horaInicio", new TableInfo.Column("horaInicio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("estado", new TableInfo.Column("estado", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("salteoHabilitado", new TableInfo.Column("salteoHabilitado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("pendienteEliminacion", new TableInfo.Column("pendienteEliminacion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("fechaCreacion", new TableInfo.Column("fechaCreacion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("fechaActualizacion", new TableInfo.Column("fechaActualizacion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRutinas.put("usuarioId", new TableInfo.Column("usuarioId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means any foreign key found on the live table makes the comparison below
        // fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRutinas = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRutinas = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRutinas = new TableInfo("rutinas", _columnsRutinas, _foreignKeysRutinas, _indicesRutinas);
        final TableInfo _existingRutinas = TableInfo.read(db, "rutinas");
        // TableInfo.equals compares columns, foreign keys and indices; an extra or retyped column
        // in the file, or one dropped from the code here, yields false.
        if (!_infoRutinas.equals(_existingRutinas)) {
          // The message names the table and entity class, then prints the expected and actual
          // structures so a failed migration can be compared by eye.
          return new RoomOpenHelper.ValidationResult(false, "rutinas(com.lorrovo.rutinas.data.local.RutinaEntity).\n"
                  + " Expected:\n" + _infoRutinas + "\n"
                  + " Found:\n" + _existingRutinas);
        }
        // Same check for actividades; the five map entries must match the five columns created
        // above.
        final HashMap<String, TableInfo.Column> _columnsActividades = new HashMap<String, TableInfo.Column>(5);
        _columnsActividades.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActividades.put("rutinaId", new TableInfo.Column("rutinaId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActividades.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActividades.put("orden", new TableInfo.Column("orden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActividades.put("duracionEstimadaMinutos", new TableInfo.Column("duracionEstimadaMinutos", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActividades = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActividades = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActividades = new TableInfo("actividades", _columnsActividades, _foreignKeysActividades, _indicesActividades);
        final TableInfo _existingActividades = TableInfo.read(db, "actividades");
        if (!_infoActividades.equals(_existingActividades)) {
          return new RoomOpenHelper.ValidationResult(false, "actividades(com.lorrovo.rutinas.data.local.ActividadEntity).\n"
                  + " Expected:\n" + _infoActividades + "\n"
                  + " Found:\n" + _existingActividades);
        }
        // pasos has seven columns; duracionMinutos and recursoAudio are the two declared nullable,
        // matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPasos = new HashMap<String, TableInfo.Column>(7);
        _columnsPasos.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPasos.put("actividadId", new TableInfo.Column("actividadId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPasos.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPasos.put("orden", new TableInfo.Column("orden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPasos.put("duracionMinutos", new TableInfo.Column("duracionMinutos", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPasos.put("pictogramaRef", new TableInfo.Column("pictogramaRef", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPasos.put("recursoAudio", new TableInfo.Column("recursoAudio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPasos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPasos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPasos = new TableInfo("pasos", _columnsPasos, _foreignKeysPasos, _indicesPasos);
        final TableInfo _existingPasos = TableInfo.read(db, "pasos");
        if (!_infoPasos.equals(_existingPasos)) {
          return new RoomOpenHelper.ValidationResult(false, "pasos(com.lorrovo.rutinas.data.local.PasoEntity).\n"
                  + " Expected:\n" + _infoPasos + "\n"
                  + " Found:\n" + _existingPasos);
        }
        // ejecuciones check; finReal is the only column with notNull false.
        final HashMap<String, TableInfo.Column> _columnsEjecuciones = new HashMap<String, TableInfo.Column>(9);
        _columnsEjecuciones.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEjecuciones.put("rutinaId", new TableInfo.Column("rutinaId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEjecuciones.put("snapshot", new TableInfo.Column("snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEjecuciones.put("pasoActualIndex", new TableInfo.Column("pasoActualIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEjecuciones.put("estado", new TableInfo.Column("estado", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEjecuciones.put("esInvitado", new TableInfo.Column("esInvitado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEjecuciones.put("inicioReal", new TableInfo.Column("inicioReal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEjecuciones.put("finReal", new TableInfo.Column("finReal", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEjecuciones.put("usuarioId", new TableInfo.Column("usuarioId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEjecuciones = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEjecuciones = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEjecuciones = new TableInfo("ejecuciones", _columnsEjecuciones, _foreignKeysEjecuciones, _indicesEjecuciones);
        final TableInfo _existingEjecuciones = TableInfo.read(db, "ejecuciones");
        if (!_infoEjecuciones.equals(_existingEjecuciones)) {
          return new RoomOpenHelper.ValidationResult(false, "ejecuciones(com.lorrovo.rutinas.data.local.EjecucionEntity).\n"
                  + " Expected:\n" + _infoEjecuciones + "\n"
                  + " Found:\n" + _existingEjecuciones);
        }
        // registros_evento check; pasoId may be null, every other column is required.
        final HashMap<String, TableInfo.Column> _columnsRegistrosEvento = new HashMap<String, TableInfo.Column>(5);
        _columnsRegistrosEvento.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrosEvento.put("ejecucionId", new TableInfo.Column("ejecucionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrosEvento.put("tipo", new TableInfo.Column("tipo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrosEvento.put("pasoId", new TableInfo.Column("pasoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrosEvento.put("momento", new TableInfo.Column("momento", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegistrosEvento = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegistrosEvento = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegistrosEvento = new TableInfo("registros_evento", _columnsRegistrosEvento, _foreignKeysRegistrosEvento, _indicesRegistrosEvento);
        final TableInfo _existingRegistrosEvento = TableInfo.read(db, "registros_evento");
        if (!_infoRegistrosEvento.equals(_existingRegistrosEvento)) {
          return new RoomOpenHelper.ValidationResult(false, "registros_evento(com.lorrovo.rutinas.data.local.RegistroEventoEntity).\n"
                  + " Expected:\n" + _infoRegistrosEvento + "\n"
                  + " Found:\n" + _existingRegistrosEvento);
        }
        // cambios_pendientes check; all six columns are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCambiosPendientes = new HashMap<String, TableInfo.Column>(6);
        _columnsCambiosPendientes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCambiosPendientes.put("entidad", new TableInfo.Column("entidad", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCambiosPendientes.put("entidadId", new TableInfo.Column("entidadId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCambiosPendientes.put("operacion", new TableInfo.Column("operacion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCambiosPendientes.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCambiosPendientes.put("creadoEn", new TableInfo.Column("creadoEn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCambiosPendientes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCambiosPendientes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCambiosPendientes = new TableInfo("cambios_pendientes", _columnsCambiosPendientes, _foreignKeysCambiosPendientes, _indicesCambiosPendientes);
        final TableInfo _existingCambiosPendientes = TableInfo.read(db, "cambios_pendientes");
        if (!_infoCambiosPendientes.equals(_existingCambiosPendientes)) {
          return new RoomOpenHelper.ValidationResult(false, "cambios_pendientes(com.lorrovo.rutinas.data.local.CambioPendienteEntity).\n"
                  + " Expected:\n" + _infoCambiosPendientes + "\n"
                  + " Found:\n" + _existingCambiosPendientes);
        }
        final HashMap<String, TableInfo.Column> _columnsTrustedContacts = new HashMap<String, TableInfo.Column>(8);
        // Positions 1 and 2 on ownerKey and id encode the composite key order; swapping them would
        // not match PRIMARY KEY(`ownerKey`, `id`).
        _columnsTrustedContacts.put("ownerKey", new TableInfo.Column("ownerKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedContacts.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedContacts.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedContacts.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedContacts.put("relation", new TableInfo.Column("relation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedContacts.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedContacts.put("isPrimary", new TableInfo.Column("isPrimary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedContacts.put("assignedAt", new TableInfo.Column("assignedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrustedContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrustedContacts = new HashSet<TableInfo.Index>(1);
        // Unique flag true, columns in the order (ownerKey, phone), both ASC; this must match the
        // CREATE UNIQUE INDEX above exactly, name included.
        _indicesTrustedContacts.add(new TableInfo.Index("index_trusted_contacts_ownerKey_phone", true, Arrays.asList("ownerKey", "phone"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTrustedContacts = new TableInfo("trusted_contacts", _columnsTrustedContacts, _foreignKeysTrustedContacts, _indicesTrustedContacts);
        final TableInfo _existingTrustedContacts = TableInfo.read(db, "trusted_contacts");
        if (!_infoTrustedContacts.equals(_existingTrustedContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "trusted_contacts(com.lorrovo.rutinas.data.account.TrustedContactEntity).\n"
                  + " Expected:\n" + _infoTrustedContacts + "\n"
                  + " Found:\n" + _existingTrustedContacts);
        }
        // account_local check; localPhoto, lastEmergencyCallAt and linkedName are the three
        // nullable columns out of twelve.
        final HashMap<String, TableInfo.Column> _columnsAccountLocal = new HashMap<String, TableInfo.Column>(12);
        _columnsAccountLocal.put("ownerKey", new TableInfo.Column("ownerKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("contactsConfigurationComplete", new TableInfo.Column("contactsConfigurationComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("localPhoto", new TableInfo.Column("localPhoto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("lastEmergencyCallAt", new TableInfo.Column("lastEmergencyCallAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("emailVerified", new TableInfo.Column("emailVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("linkedName", new TableInfo.Column("linkedName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("pendingDeletion", new TableInfo.Column("pendingDeletion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountLocal.put("syncConflict", new TableInfo.Column("syncConflict", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccountLocal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccountLocal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccountLocal = new TableInfo("account_local", _columnsAccountLocal, _foreignKeysAccountLocal, _indicesAccountLocal);
        final TableInfo _existingAccountLocal = TableInfo.read(db, "account_local");
        if (!_infoAccountLocal.equals(_existingAccountLocal)) {
          return new RoomOpenHelper.ValidationResult(false, "account_local(com.lorrovo.rutinas.data.account.AccountLocalEntity).\n"
                  + " Expected:\n" + _infoAccountLocal + "\n"
                  + " Found:\n" + _existingAccountLocal);
        }
        // tutor_credentials check; every column is required and accountId alone is the key.
        final HashMap<String, TableInfo.Column> _columnsTutorCredentials = new HashMap<String, TableInfo.Column>(5);
        _columnsTutorCredentials.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTutorCredentials.put("passwordHash", new TableInfo.Column("passwordHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTutorCredentials.put("passwordSalt", new TableInfo.Column("passwordSalt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTutorCredentials.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTutorCredentials.put("updatedBySource", new TableInfo.Column("updatedBySource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTutorCredentials = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTutorCredentials = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTutorCredentials = new TableInfo("tutor_credentials", _columnsTutorCredentials, _foreignKeysTutorCredentials, _indicesTutorCredentials);
        final TableInfo _existingTutorCredentials = TableInfo.read(db, "tutor_credentials");
        if (!_infoTutorCredentials.equals(_existingTutorCredentials)) {
          return new RoomOpenHelper.ValidationResult(false, "tutor_credentials(com.lorrovo.rutinas.security.data.TutorPasswordEntity).\n"
                  + " Expected:\n" + _infoTutorCredentials + "\n"
                  + " Found:\n" + _existingTutorCredentials);
        }
        // action carries key position 2 after accountId, matching PRIMARY KEY(`accountId`,
        // `action`).
        final HashMap<String, TableInfo.Column> _columnsSensitiveAttempts = new HashMap<String, TableInfo.Column>(4);
        _columnsSensitiveAttempts.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveAttempts.put("action", new TableInfo.Column("action", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveAttempts.put("failedAttempts", new TableInfo.Column("failedAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveAttempts.put("blockedUntil", new TableInfo.Column("blockedUntil", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensitiveAttempts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensitiveAttempts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensitiveAttempts = new TableInfo("sensitive_attempts", _columnsSensitiveAttempts, _foreignKeysSensitiveAttempts, _indicesSensitiveAttempts);
        final TableInfo _existingSensitiveAttempts = TableInfo.read(db, "sensitive_attempts");
        if (!_infoSensitiveAttempts.equals(_existingSensitiveAttempts)) {
          return new RoomOpenHelper.ValidationResult(false, "sensitive_attempts(com.lorrovo.rutinas.security.data.SensitiveAttemptsEntity).\n"
                  + " Expected:\n" + _infoSensitiveAttempts + "\n"
                  + " Found:\n" + _existingSensitiveAttempts);
        }
        // sensitive_action_validations check; the three timestamp columns usedAt, cancelledAt and
        // operationConsumedAt are nullable, the other nine are not.
        final HashMap<String, TableInfo.Column> _columnsSensitiveActionValidations = new HashMap<String, TableInfo.Column>(12);
        _columnsSensitiveActionValidations.put("requestId", new TableInfo.Column("requestId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("actorUid", new TableInfo.Column("actorUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("failedAttempts", new TableInfo.Column("failedAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("blockedUntil", new TableInfo.Column("blockedUntil", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("expiresAt", new TableInfo.Column("expiresAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("usedAt", new TableInfo.Column("usedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("cancelledAt", new TableInfo.Column("cancelledAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensitiveActionValidations.put("operationConsumedAt", new TableInfo.Column("operationConsumedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensitiveActionValidations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensitiveActionValidations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensitiveActionValidations = new TableInfo("sensitive_action_validations", _columnsSensitiveActionValidations, _foreignKeysSensitiveActionValidations, _indicesSensitiveActionValidations);
        final TableInfo _existingSensitiveActionValidations = TableInfo.read(db, "sensitive_action_validations");
        if (!_infoSensitiveActionValidations.equals(_existingSensitiveActionValidations)) {
          return new RoomOpenHelper.ValidationResult(false, "sensitive_action_validations(com.lorrovo.rutinas.security.data.SensitiveActionValidationEntity).\n"
                  + " Expected:\n" + _infoSensitiveActionValidations + "\n"
                  + " Found:\n" + _existingSensitiveActionValidations);
        }
        // Reached only when all eleven tables match; a null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b8519c2b3634907932c5abbd3cb4beeb", "de89565b8772fbcaac8f07a614b7ce2a");
    // config.name is the file name; a null name gives an in-memory database that vanishes when the
    // helper closes.
    final SupportSQLiteOpenHelper.Configuration _sqlite3HelperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder, so a custom SQLite implementation can replace the
    // platform one without changes here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqlite3HelperConfiguration);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no full-text shadow tables or views exist in this schema.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A table missing from this list would still be written to, but queries observing it would
    // never be told to refresh.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rutinas","actividades","pasos","ejecuciones","registros_evento","cambios_pendientes","trusted_contacts","account_local","tutor_credentials","sensitive_attempts","sensitive_action_validations");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eleven deletes run in one transaction; if any throws, setTransactionSuccessful is
      // skipped and the whole batch rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rutinas`");
      _db.execSQL("DELETE FROM `actividades`");
      _db.execSQL("DELETE FROM `pasos`");
      _db.execSQL("DELETE FROM `ejecuciones`");
      _db.execSQL("DELETE FROM `registros_evento`");
      _db.execSQL("DELETE FROM `cambios_pendientes`");
      _db.execSQL("DELETE FROM `trusted_contacts`");
      _db.execSQL("DELETE FROM `account_local`");
      _db.execSQL("DELETE FROM `tutor_credentials`");
      _db.execSQL("DELETE FROM `sensitive_attempts`");
      _db.execSQL("DELETE FROM `sensitive_action_validations`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block always ends the transaction, so the checkpoint and VACUUM below also run
      // after a failed, rolled-back delete.
      super.endTransaction();
      // A full WAL checkpoint writes logged pages back into the main file first, so the following
      // VACUUM can reclaim the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when this call is nested in
      // an outer transaction still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrustedContactDao.class, TrustedContactDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TutorPasswordDao.class, TutorPasswordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SensitiveActionValidationDao.class, SensitiveActionValidationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AccountLocalDao.class, AccountLocalDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RutinaDao.class, RutinaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EjecucionDao.class, EjecucionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RegistroEventoDao.class, RegistroEventoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CambioPendienteDao.class, CambioPendienteDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public RutinaDao rutinaDao() {
    if (this._rutinaDao != null) {
      return _rutinaDao;
    } else {
      // All accessors lock on this, so first calls for different DAOs briefly wait on each other,
      // but later calls never take the lock.
      synchronized(this) {
        if(this._rutinaDao == null) {
          this._rutinaDao = new RutinaDao_Impl(this);
        }
        return this._rutinaDao;
      }
    }
  }

  @Override
  public EjecucionDao ejecucionDao() {
    if (this._ejecucionDao != null) {
      return _ejecucionDao;
    } else {
      synchronized(this) {
        if(this._ejecucionDao == null) {
          this._ejecucionDao = new EjecucionDao_Impl(this);
        }
        return this._ejecucionDao;
      }
    }
  }

  @Override
  public RegistroEventoDao registroEventoDao() {
    if (this._registroEventoDao != null) {
      return _registroEventoDao;
    } else {
      synchronized(this) {
        if(this._registroEventoDao == null) {
          this._registroEventoDao = new RegistroEventoDao_Impl(this);
        }
        return this._registroEventoDao;
      }
    }
  }

  @Override
  public CambioPendienteDao cambioPendienteDao() {
    if (this._cambioPendienteDao != null) {
      return _cambioPendienteDao;
    } else {
      synchronized(this) {
        if(this._cambioPendienteDao == null) {
          this._cambioPendienteDao = new CambioPendienteDao_Impl(this);
        }
        return this._cambioPendienteDao;
      }
    }
  }

  @Override
  public TrustedContactDao trustedContactDao() {
    if (this._trustedContactDao != null) {
      return _trustedContactDao;
    } else {
      synchronized(this) {
        if(this._trustedContactDao == null) {
          this._trustedContactDao = new TrustedContactDao_Impl(this);
        }
        return this._trustedContactDao;
      }
    }
  }

  @Override
  public TutorPasswordDao tutorPasswordDao() {
    if (this._tutorPasswordDao != null) {
      return _tutorPasswordDao;
    } else {
      synchronized(this) {
        if(this._tutorPasswordDao == null) {
          this._tutorPasswordDao = new TutorPasswordDao_Impl(this);
        }
        return this._tutorPasswordDao;
      }
    }
  }

  @Override
  public SensitiveActionValidationDao sensitiveActionValidationDao() {
    if (this._sensitiveActionValidationDao != null) {
      return _sensitiveActionValidationDao;
    } else {
      synchronized(this) {
        if(this._sensitiveActionValidationDao == null) {
          this._sensitiveActionValidationDao = new SensitiveActionValidationDao_Impl(this);
        }
        return this._sensitiveActionValidationDao;
      }
    }
  }

  @Override
  public AccountLocalDao accountLocalDao() {
    if (this._accountLocalDao != null) {
      return _accountLocalDao;
    } else {
      synchronized(this) {
        if(this._accountLocalDao == null) {
          this._accountLocalDao = new AccountLocalDao_Impl(this);
        }
        return this._accountLocalDao;
      }
    }
  }
}
