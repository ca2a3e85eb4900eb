package com.lorrovo.rutinas.data.local

import androidx.room.TypeConverter
import java.time.Instant

/**
 * Instants are stored as epoch milliseconds and day lists as a JSON array such as "[1,3,5]", the
 * form the frontend reads as diasJson from the same column.
 */
class Converters {
    @TypeConverter
    fun instantToMillis(value: Instant?): Long? = value?.toEpochMilli()

    @TypeConverter
    fun millisToInstant(value: Long?): Instant? = value?.let(Instant::ofEpochMilli)

    @TypeConverter
    fun daysToJson(value: List<Int>): String = value.joinToString(",", "[", "]")

    @TypeConverter
    fun jsonToDays(value: String): List<Int> =
        value.removePrefix("[").removeSuffix("]").split(",").mapNotNull { it.trim().toIntOrNull() }
}
