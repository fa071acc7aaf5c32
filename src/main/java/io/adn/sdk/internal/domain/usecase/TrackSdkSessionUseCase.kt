package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.repository.SdkSessionRepository

/**
 * Records this app open (one per initialization) in the session data.
 */
internal class TrackSdkSessionUseCase(
    private val sdkSessionRepository: SdkSessionRepository,
) {
    /**
     * Call once per SDK initialization; each call counts another app open.
     */
    operator fun invoke() {
        sdkSessionRepository.trackAppOpen()
    }
}
