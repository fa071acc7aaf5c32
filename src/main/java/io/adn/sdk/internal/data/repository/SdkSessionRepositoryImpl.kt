package io.adn.sdk.internal.data.repository

import android.content.SharedPreferences
import androidx.core.content.edit
import io.adn.sdk.internal.common.utils.SECOND_MILLIS
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.domain.repository.SdkConfigRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository

/**
 * Persists the counts and dates in the SDK preferences. A session continues while the app comes
 * back to the foreground within [SdkConfigRepository.sessionInactivityDurationSeconds] of going to
 * the background; an app open with no recorded background time (first run, or the process ended
 * in the foreground) starts a new one.
 */
internal class SdkSessionRepositoryImpl(
    sharedPreferencesDataSource: SharedPreferencesDataSource,
    private val sdkConfigRepository: SdkConfigRepository,
    private val clock: () -> Long = ::utcNow,
) : SdkSessionRepository {
    private val preferences: SharedPreferences = sharedPreferencesDataSource.sharedPreferences

    /** Start of the running foreground span; null while in the background. */
    private var foregroundSince: Long? = null

    override val installDate: Long?
        get() = preferences.getLongOrNull(KEY_INSTALL_DATE)

    override val appOpenCount: Int
        get() = preferences.getInt(KEY_APP_OPEN_COUNT, 0)

    override val sessionCount: Int
        get() = preferences.getInt(KEY_SESSION_COUNT, 0)

    override val sessionId: String?
        get() = preferences.getString(KEY_SESSION_ID, null)

    override val appOpenDate: Long
        get() = preferences.getLong(KEY_APP_OPEN_DATE, 0L)

    override val previousSessionStartDate: Long?
        get() = preferences.getLongOrNull(KEY_PREVIOUS_SESSION_START_DATE)

    /**
     * The stored total plus the running foreground span. It grows while in the foreground without
     * writing to preferences.
     */
    @get:Synchronized
    override val totalForegroundTime: Long
        get() = preferences.getLong(KEY_TOTAL_TIME, 0L) + (foregroundSince?.let { clock() - it } ?: 0L)

    @Synchronized
    override fun trackAppOpen() {
        val now = clock()
        preferences.edit {
            // Written on the first app open only and kept afterwards.
            if (!preferences.contains(KEY_INSTALL_DATE)) putLong(KEY_INSTALL_DATE, now)
            // Reads the value before this edit, so the count rises by exactly one.
            putInt(KEY_APP_OPEN_COUNT, appOpenCount + 1)
            putLong(KEY_APP_OPEN_DATE, now)
        }
        // Opening while already in the foreground neither restarts the span nor starts a session.
        if (foregroundSince == null) enterForeground(now)
    }

    @Synchronized
    override fun onAppForeground() {
        if (foregroundSince == null) enterForeground(clock())
    }

    @Synchronized
    override fun onAppBackground() {
        // Going to the background without a foreground span is ignored, so no span is added twice.
        val since = foregroundSince ?: return
        val now = clock()
        foregroundSince = null
        preferences.edit {
            putLong(KEY_TOTAL_TIME, preferences.getLong(KEY_TOTAL_TIME, 0L) + (now - since))
            // Persisted so the next foreground, even in a new process, can measure the gap.
            putLong(KEY_LAST_BACKGROUND_DATE, now)
        }
    }

    private fun enterForeground(now: Long) {
        val lastBackground = preferences.getLongOrNull(KEY_LAST_BACKGROUND_DATE)
        val timeoutMillis = sdkConfigRepository.sessionInactivityDurationSeconds * SECOND_MILLIS
        // For example, a 30 s setting gives 30_000 ms: returning after 29_999 ms continues the
        // session, while 30_000 ms starts a new one. A setting of 0 makes every foreground a new
        // session.
        val isNewSession = lastBackground == null || now - lastBackground >= timeoutMillis
        foregroundSince = now
        preferences.edit {
            // Cleared so that a process ending in the foreground leaves no date, and the next open
            // starts a new session.
            remove(KEY_LAST_BACKGROUND_DATE)
            if (isNewSession) {
                // Moved before being overwritten. On the very first session there is nothing to
                // move.
                preferences.getLongOrNull(KEY_SESSION_START_DATE)?.let { putLong(KEY_PREVIOUS_SESSION_START_DATE, it) }
                putLong(KEY_SESSION_START_DATE, now)
                // Reads the value before this edit, so the count rises by one.
                putInt(KEY_SESSION_COUNT, sessionCount + 1)
                putString(KEY_SESSION_ID, randomUUID())
            }
        }
    }

    /**
     * The contains check tells a missing key apart from a stored 0.
     */
    private fun SharedPreferences.getLongOrNull(key: String): Long? =
        if (contains(key)) getLong(key, 0L) else null
}

private const val KEY_INSTALL_DATE = "sdk_session_install_date"
private const val KEY_APP_OPEN_COUNT = "sdk_session_app_open_count"
private const val KEY_APP_OPEN_DATE = "sdk_session_app_open_date"
private const val KEY_SESSION_COUNT = "sdk_session_count"
private const val KEY_SESSION_ID = "sdk_session_id"
private const val KEY_SESSION_START_DATE = "sdk_session_start_date"
private const val KEY_PREVIOUS_SESSION_START_DATE = "sdk_session_previous_start_date"
private const val KEY_LAST_BACKGROUND_DATE = "sdk_session_last_background_date"
private const val KEY_TOTAL_TIME = "sdk_session_total_time"
