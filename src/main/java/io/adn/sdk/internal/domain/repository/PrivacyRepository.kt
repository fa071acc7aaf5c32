package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo

/**
 * SyncPrivacyInfoUseCase wraps the sync, so a throwing read comes back as a failed Result.
 */
internal interface PrivacyRepository {
    /** The state from the last [syncPrivacyInfo]. */
    val privacyInfo: PrivacyInfo

    /** Reads the consent strings again and makes the result the current [privacyInfo]. */
    fun syncPrivacyInfo(): PrivacyInfo
}
