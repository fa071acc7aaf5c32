/*
 * Saves a RemoteInitConfigResponse's fields to shared preferences and rebuilds a RemoteInitConfig
 * from them on later reads. save writes a cached flag together with the three values.
 * getCachedConfig returns null until that flag is stored as true, so a config that was never saved
 * is distinguishable from stored default values.
 */
package io.adn.sdk.internal.data.api.local

import android.content.SharedPreferences
import androidx.core.content.edit
import io.adn.sdk.internal.data.dto.RemoteInitConfigResponse
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig

internal class RemoteInitConfigCacheDataSource(
    sharedPreferencesDataSource: SharedPreferencesDataSource
) {
    private val preferences: SharedPreferences = sharedPreferencesDataSource.sharedPreferences

    fun getCachedConfig(): RemoteInitConfig? =
        if (hasCachedConfig()) {
            // The fallbacks apply only if a key is missing while the flag is set: diagnostics
            // false, 300 seconds of inactivity and a null debug string.
            RemoteInitConfig(
                diagnosticEnabled = preferences.getBoolean(KEY_DIAGNOSTIC_ENABLED, false),
                sessionInactivityDurationSeconds = preferences.getInt(
                    KEY_SESSION_INACTIVITY_DURATION_SECONDS,
                    300
                ),
                extraInitDebug = preferences.getString(KEY_EXTRA_INIT_DEBUG, null)
            )
        } else {
            null
        }

    private fun hasCachedConfig(): Boolean = preferences.getBoolean(KEY_REMOTE_INIT_CONFIG_CACHED, false)

    fun save(response: RemoteInitConfigResponse) {
        // All four puts are applied as one editor change, so the flag is not stored apart from the
        // values.
        preferences.edit {
            putBoolean(KEY_REMOTE_INIT_CONFIG_CACHED, true)
            putBoolean(KEY_DIAGNOSTIC_ENABLED, response.de)
            putInt(KEY_SESSION_INACTIVITY_DURATION_SECONDS, response.sid)
            // If eid is null, putString with null removes the key, and getCachedConfig then reads
            // null.
            putString(KEY_EXTRA_INIT_DEBUG, response.eid)
        }
    }
}

/**
 * Renaming any of these keys makes earlier saved values read back as absent, and renaming the flag
 * key makes getCachedConfig return null.
 */
private const val KEY_REMOTE_INIT_CONFIG_CACHED = "sdk_remote_init_config_cached"
private const val KEY_DIAGNOSTIC_ENABLED = "sdk_remote_init_config_diagnostic_enabled"
private const val KEY_SESSION_INACTIVITY_DURATION_SECONDS = "sdk_remote_init_config_session_inactivity_seconds"
private const val KEY_EXTRA_INIT_DEBUG = "sdk_remote_init_config_extra_init_debug"
