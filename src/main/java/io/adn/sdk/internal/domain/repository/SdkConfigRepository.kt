package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.publisher.AdnMediationType

/**
 * The publisher's SDK settings and the config values the SDK's own rules read.
 */
internal interface SdkConfigRepository {
    /**
     * Decides whether a CMP's stored TCF consent is read; PrivacyInit records it with the consent
     * result.
     */
    val tcfMode: TcfMode

    val isSelfAttributionTrackingEnabled: Boolean

    /** Inactivity after which the next foreground starts a new session. */
    val sessionInactivityDurationSeconds: Int

    fun setTestMode(testMode: Boolean)

    fun setAdsMuted(muted: Boolean)

    fun setMediationType(mediationType: AdnMediationType)

    /** Unknown keys and values of the wrong type are ignored. */
    fun setParameter(key: String, value: Any)
}
