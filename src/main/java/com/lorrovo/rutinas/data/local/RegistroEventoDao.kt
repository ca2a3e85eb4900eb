package com.lorrovo.rutinas.data.local

import androidx.room.Dao

/** registros_evento is read and written through EjecucionDao; nothing calls this DAO yet. */
@Dao
interface RegistroEventoDao
