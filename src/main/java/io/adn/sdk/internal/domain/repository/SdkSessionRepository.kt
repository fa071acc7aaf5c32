package io.adn.sdk.internal.domain.repository

/**
 * App opens and sessions since install; dates are epoch milliseconds, durations milliseconds.
 */
internal interface SdkSessionRepository {
    /** When the SDK first tracked this install. */
    val installDate: Long?

    val appOpenCount: Int

    /**
     * Grows when an app open starts a session and when a foreground comes after the inactivity
     * time.
     */
    val sessionCount: Int

    /** Names the current session; a new one is made each time a session starts. */
    val sessionId: String?

    /** When the app was last opened. */
    val appOpenDate: Long

    /** Start of the session before the current one. */
    val previousSessionStartDate: Long?

    /** Total foreground time since install, including the running foreground span. */
    val totalForegroundTime: Long

    /** Counts an app open (SDK initialization) and starts a session if one is due. */
    fun trackAppOpen()

    /** Starts a new session when the app was in the background longer than the inactivity time. */
    fun onAppForeground()

    /**
     * Marks the start of the background span that onAppForeground measures against the inactivity
     * time.
     */
    fun onAppBackground()
}
