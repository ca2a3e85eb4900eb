package com.lorrovo.rutinas.data.account

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The one DataStore file of the general preferences; one instance per process. */
val Context.accountPreferences: DataStore<Preferences> by preferencesDataStore(name = "account_preferences")
