/*
 * Keeps a signed-in user's session and profile as string entries in a Preferences DataStore and
 * exposes them as a stream of UserPreferences. Reads go through userPreferencesFlow, which turns
 * an IOException into empty preferences, so collectors get blank fields instead of a failure.
 * Writes go through the suspend methods, and each one applies its changes as a single atomic edit
 * that the flow then emits again.
 */
package com.solberel.snaildrawing.data

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class UserPreferencesRepository(
    private val dataStore: DataStore<Preferences>) {
    /**
     * Every field is stored as a string, including the numeric id and balance, so readers must
     * parse them.
     */
    private object PreferencesKeys {
        val TOKEN_HEADER = stringPreferencesKey("token_header")
        val TOKEN = stringPreferencesKey("token")
        val ID = stringPreferencesKey("id")
        val MOBILE = stringPreferencesKey("mobile")
        val BALANCE = stringPreferencesKey("balance")
        val AVATAR = stringPreferencesKey("avatar")
    }

    private val TAG = "UserPreferencesRepo"

    /**
     * Any exception other than IOException is rethrown and ends the flow for its collector.
     */
    val userPreferencesFlow: Flow<UserPreferences> = dataStore.data
        .catch {
            if (it is IOException) {
                Log.e(TAG, "Error reading preferences.", it)
                emit(emptyPreferences())
            } else {
                throw it
            }
        }
        .map { preferences ->
            mapUserPreferences(preferences)
        }

    /**
     * Overwrites all six keys from the given object in one edit.
     */
    suspend fun update(userPreferences: UserPreferences) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.TOKEN_HEADER] = userPreferences.tokenHeader
            preferences[PreferencesKeys.TOKEN] = userPreferences.token
            preferences[PreferencesKeys.ID] = userPreferences.id
            preferences[PreferencesKeys.MOBILE] = userPreferences.mobile
            preferences[PreferencesKeys.BALANCE] = userPreferences.balance
            preferences[PreferencesKeys.AVATAR] = userPreferences.avatar
        }
    }

    /**
     * After this, the flow emits a UserPreferences whose fields are all empty strings.
     */
    suspend fun clear(){
        dataStore.edit { preferences ->
            preferences.clear()
        }
    }
    suspend fun updateToken(tokenHeader: String, token: String) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.TOKEN_HEADER] = tokenHeader
            preferences[PreferencesKeys.TOKEN] = token
        }
    }

    /**
     * Partial update: a null argument, or an empty string for a text field, leaves the stored
     * value untouched, and the token header is never written here. Example: update(7, null, 0, "",
     * null) writes only id "7" and balance "0".
     */
    suspend fun update(id: Int?, mobile: String?, balance: Int?, avatar: String?, token: String?) {
        dataStore.edit { preferences ->
            if(id != null){
                preferences[PreferencesKeys.ID] = id.toString()
            }
            if(!mobile.isNullOrEmpty()){
                preferences[PreferencesKeys.MOBILE] = mobile
            }
            if(balance != null){
                preferences[PreferencesKeys.BALANCE] = balance.toString()
            }
            if(!avatar.isNullOrEmpty()){
                preferences[PreferencesKeys.AVATAR] = avatar
            }
            if(!token.isNullOrEmpty()){
                preferences[PreferencesKeys.TOKEN] = token
            }
        }
    }

    /**
     * Absent keys map to empty strings, so callers cannot tell a missing value from a stored empty
     * one.
     */
    private fun mapUserPreferences(preferences: Preferences): UserPreferences {
        val tokenHeader = preferences[PreferencesKeys.TOKEN_HEADER] ?: ""
        val token = preferences[PreferencesKeys.TOKEN] ?: ""
        val id = preferences[PreferencesKeys.ID] ?: ""
        val mobile = preferences[PreferencesKeys.MOBILE] ?: ""
        val balance = preferences[PreferencesKeys.BALANCE] ?: ""
        val avatar = preferences[PreferencesKeys.AVATAR] ?: ""
        return UserPreferences(tokenHeader, token, id, mobile, balance, avatar)
    }
}
