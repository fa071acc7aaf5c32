package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository

/**
 * Loads the latest remote init config used by future SDK sessions.
 */
internal class RefreshRemoteInitConfigForNextSessionUseCase(
    private val remoteInitConfigRepository: RemoteInitConfigRepository,
) {
    /**
     * Any exception, including cancellation, comes back as a failed Result instead of being
     * thrown.
     */
    suspend operator fun invoke(): Result<Unit> =
        runCatching {
            remoteInitConfigRepository.refreshConfigForNextSession()
        }
}
