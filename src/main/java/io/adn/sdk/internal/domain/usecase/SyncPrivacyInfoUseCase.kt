package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.PrivacyRepository

/**
 * Re-reads the consent state; a failure comes back in the Result.
 */
internal class SyncPrivacyInfoUseCase(
    private val privacyRepository: PrivacyRepository,
) {
    /**
     * Callers in this code ignore the Result and go on with the stored state.
     */
    operator fun invoke(): Result<PrivacyInfo> = runCatching { privacyRepository.syncPrivacyInfo() }
}
