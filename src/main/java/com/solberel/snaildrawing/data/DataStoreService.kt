/*
 * Keeps one shared repository and its preferences flow, both set by init from a DataStore.
 */
package com.solberel.snaildrawing.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

object DataStoreService {
    lateinit var repo: UserPreferencesRepository

    lateinit var userPreferences: Flow<UserPreferences>

    /**
     * Call before reading either property; reading a lateinit property before it is set throws.
     */
    fun init(dataStore: DataStore<Preferences>) {
        repo = UserPreferencesRepository(dataStore)
        userPreferences = repo.userPreferencesFlow
    }
}
