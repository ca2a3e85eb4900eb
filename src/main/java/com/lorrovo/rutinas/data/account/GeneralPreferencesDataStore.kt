/*
 * Persists general app settings in a Preferences DataStore and exposes them as one Flow of
 * GeneralPreferences. Reads turn raw keys into domain values with defaults. Sound and vibration
 * are additionally gated by device capability flags that are fixed when the object is built. Each
 * setter writes one key through store.edit. Reminder ids are kept as a string set, added one at a
 * time, then read and cleared together by consumeReminderIds.
 */
package com.lorrovo.rutinas.data.account

import android.content.Context
import android.content.pm.PackageManager
import android.os.Vibrator
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import com.lorrovo.rutinas.domain.model.GeneralPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The capability flags are captured once per instance, so the read side never re-checks the
 * hardware.
 */
@Singleton
class GeneralPreferencesDataStore internal constructor(
    private val store: DataStore<Preferences>,
    private val hasSound: Boolean,
    private val hasVibration: Boolean,
) {
    /**
     * Sound comes from the audio output system feature. Vibration is true only when a Vibrator
     * service exists and reports a vibrator; a null service gives false.
     */
    @Inject
    constructor(@ApplicationContext context: Context) : this(
        store = context.accountPreferences,
        hasSound = context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT),
        hasVibration = context.getSystemService(Vibrator::class.java)?.hasVibrator() == true,
    )

    private val theme = stringPreferencesKey("theme")
    private val notifications = booleanPreferencesKey("notifications")
    private val sound = booleanPreferencesKey("sound")
    private val vibration = booleanPreferencesKey("vibration")
    private val lowStimulus = booleanPreferencesKey("ui_low_stimulus")
    private val readingScale = floatPreferencesKey("ui_reading_scale")
    private val autoReadSteps = booleanPreferencesKey("ui_auto_read_steps")
    private val pictogramBackground = stringPreferencesKey("pictogram_background")
    private val scheduledReminderIds = stringSetPreferencesKey("scheduled_reminder_ids")

    /**
     * An IOException while reading is replaced by empty preferences, so every field falls back to
     * its default; other exceptions propagate. Theme and background default to DARK and BLACK
     * unless the stored name is exactly LIGHT or WHITE.
     */
    val preferences: Flow<GeneralPreferences> = store.data
        .catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }
        .map { values ->
            val selectedTheme = if (values[theme] == GeneralPreferences.Theme.LIGHT.name) {
                GeneralPreferences.Theme.LIGHT
            } else {
                GeneralPreferences.Theme.DARK
            }
            // Sound defaults to on, but the result also needs audio output, so a saved true still
            // reads false on a device without it.
            val savedSound = values[sound] ?: true
            val effectiveSound = hasSound && savedSound
            // Unset vibration defaults to the opposite of hasSound. For example, hasSound false
            // and hasVibration true give vibrationEnabled true.
            val savedVibration = values[vibration] ?: !hasSound
            // readingScale accepts only exactly 1f or 1.2f; any other stored float reads as 1f.
            GeneralPreferences(
                theme = selectedTheme,
                notificationsEnabled = values[notifications] ?: true,
                soundEnabled = effectiveSound,
                vibrationEnabled = hasVibration && savedVibration,
                lowStimulusEnabled = values[lowStimulus] ?: false,
                readingScale = values[readingScale]?.takeIf { it == 1f || it == 1.2f } ?: 1f,
                autoReadStepsEnabled = values[autoReadSteps] ?: false,
                pictogramBackground = if (values[pictogramBackground] == GeneralPreferences.PictogramBackground.WHITE.name) {
                    GeneralPreferences.PictogramBackground.WHITE
                } else {
                    GeneralPreferences.PictogramBackground.BLACK
                },
            )
        }

    suspend fun setTheme(value: GeneralPreferences.Theme) {
        store.edit { it[theme] = value.name }
    }

    suspend fun setNotifications(value: Boolean) {
        store.edit { it[notifications] = value }
    }

    suspend fun setSound(value: Boolean) {
        store.edit { it[sound] = value }
    }

    suspend fun setVibration(value: Boolean) {
        store.edit { it[vibration] = value }
    }

    suspend fun setLowStimulus(value: Boolean) {
        store.edit { it[lowStimulus] = value }
    }

    suspend fun setReadingScale(value: Float) {
        // Any value other than exactly 1.2f is stored as 1f, matching the read-side check.
        store.edit { it[readingScale] = if (value == 1.2f) 1.2f else 1f }
    }

    suspend fun setAutoReadSteps(value: Boolean) {
        store.edit { it[autoReadSteps] = value }
    }

    suspend fun setPictogramBackground(value: GeneralPreferences.PictogramBackground) {
        store.edit { it[pictogramBackground] = value.name }
    }

    /** Stores only the system notification id. */
    suspend fun rememberReminder(id: Int) {
        // The id is stored as a string, and adding an id already present leaves the set unchanged.
        store.edit { preferences ->
            preferences[scheduledReminderIds] = (preferences[scheduledReminderIds] ?: emptySet()) + id.toString()
        }
    }

    /** Returns the remembered reminder ids and clears them from the store. */
    suspend fun consumeReminderIds(): Set<Int> {
        var ids = emptySet<Int>()
        // The read and the removal happen in one edit transform, so ids come from the same
        // snapshot that is cleared. Entries that don't parse as Int are dropped.
        store.edit { preferences ->
            ids = preferences[scheduledReminderIds].orEmpty().mapNotNull(String::toIntOrNull).toSet()
            preferences.remove(scheduledReminderIds)
        }
        // Empty when nothing was remembered.
        return ids
    }
}
