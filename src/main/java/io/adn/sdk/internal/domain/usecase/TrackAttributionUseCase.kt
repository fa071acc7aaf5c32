package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.RemoteDataRepository

/**
 * The referrer is asked for once per install and stored; the stored result is reported until a
 * report succeeds, after which nothing more is sent.
 */
internal class TrackAttributionUseCase(
    private val installReferrerRepository: InstallReferrerRepository,
    private val remoteDataRepository: RemoteDataRepository,
    private val installReferrerStorage: InstallReferrerStorage,
) {
    suspend operator fun invoke() {
        // A successful report is final; every later call returns here.
        if (installReferrerStorage.isReported()) return
        // Saved before reporting, so a failed report is retried with the same source and no new
        // referrer query.
        val source = installReferrerStorage.getAttributionSource()
            ?: installReferrerRepository.getAttributionSource().also(installReferrerStorage::saveAttributionSource)
        remoteDataRepository.reportAttribution(source)
            .onSuccess { installReferrerStorage.markReported() }
    }
}
