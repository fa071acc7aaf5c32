/*
 * Keeps the attribution source in shared preferences as a type key plus the referrer fields, with
 * a separate flag for whether it has been reported. The stored type decides what a read returns:
 * Unknown needs only the type, InstallReferrer is rebuilt from the field keys, and a missing or
 * unrecognised type reads as null, meaning nothing has been saved.
 */
package io.adn.sdk.internal.data.repository

import android.content.SharedPreferences
import androidx.core.content.edit
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage

internal class InstallReferrerStorageImpl(
    sharedPreferencesDataSource: SharedPreferencesDataSource,
) : InstallReferrerStorage {
    private val preferences: SharedPreferences = sharedPreferencesDataSource.sharedPreferences

    override fun getAttributionSource(): AttributionSource? =
        when (preferences.getString(KEY_TYPE, null)) {
            TYPE_UNKNOWN -> AttributionSource.Unknown
            // Missing fields fall back to an empty referrer, zero timestamps and false.
            TYPE_INSTALL_REFERRER -> AttributionSource.InstallReferrer(
                referrer = preferences.getString(KEY_REFERRER, null).orEmpty(),
                referrerClickTimestampSeconds = preferences.getLong(KEY_CLICK_TIMESTAMP, 0L),
                installBeginTimestampSeconds = preferences.getLong(KEY_INSTALL_BEGIN_TIMESTAMP, 0L),
                googlePlayInstant = preferences.getBoolean(KEY_GOOGLE_PLAY_INSTANT, false),
            )
            else -> null
        }

    override fun saveAttributionSource(source: AttributionSource) {
        // Without commit = true, edit applies the change, so reads see it at once while the disk
        // write happens in the background.
        preferences.edit {
            when (source) {
                // Saving Unknown writes only the type. Referrer fields left by an earlier
                // InstallReferrer save stay stored but are not read, because the type decides.
                AttributionSource.Unknown -> putString(KEY_TYPE, TYPE_UNKNOWN)
                is AttributionSource.InstallReferrer -> {
                    putString(KEY_TYPE, TYPE_INSTALL_REFERRER)
                    putString(KEY_REFERRER, source.referrer)
                    putLong(KEY_CLICK_TIMESTAMP, source.referrerClickTimestampSeconds)
                    putLong(KEY_INSTALL_BEGIN_TIMESTAMP, source.installBeginTimestampSeconds)
                    putBoolean(KEY_GOOGLE_PLAY_INSTANT, source.googlePlayInstant)
                }
            }
        }
    }

    /**
     * The reported flag is independent of the saved source; saving a new source does not clear it.
     */
    override fun isReported(): Boolean = preferences.getBoolean(KEY_REPORTED, false)

    override fun markReported() {
        preferences.edit { putBoolean(KEY_REPORTED, true) }
    }
}

/**
 * These keys must stay stable, because renaming one makes previously saved values unreadable.
 */
private const val KEY_TYPE = "sdk_attribution_type"
private const val KEY_REFERRER = "sdk_attribution_referrer"
private const val KEY_CLICK_TIMESTAMP = "sdk_attribution_referrer_click_timestamp_seconds"
private const val KEY_INSTALL_BEGIN_TIMESTAMP = "sdk_attribution_install_begin_timestamp_seconds"
private const val KEY_GOOGLE_PLAY_INSTANT = "sdk_attribution_google_play_instant"
private const val KEY_REPORTED = "sdk_attribution_reported"
private const val TYPE_UNKNOWN = "unknown"
private const val TYPE_INSTALL_REFERRER = "install_referrer"
