package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.StorageRepository

/**
 * Fetches the measurement script only when no cached copy younger than the TTL exists.
 */
internal class FetchOmSdkJsUseCase(
    private val storageRepository: StorageRepository,
    private val adFileLoader: AdFileLoader,
    private val diagnosticReporter: DiagnosticReporter
) {
    /**
     * Downloads the OMID JS file if it's not already cached.
     */
    suspend operator fun invoke(url: String, ttlMillis: Long) {
        // Check if we need to download
        val needsDownload = shouldDownloadJsFile(url, ttlMillis)

        // Nothing is fetched while a cached copy is still within its TTL.
        if (needsDownload) {
            downloadJsFile(url)
        }
    }

    /**
     * Checks if the OMID JS file needs to be downloaded.
     */
    private fun shouldDownloadJsFile(url: String, ttlMillis: Long): Boolean {
        // A failed cache check counts as not cached, so any error here leads to a fresh download.
        return runCatching { storageRepository.isCachedFileAvailable(url, ttlMillis) }
            .getOrDefault(false)
            .not()
    }

    /**
     * Downloads the OMID JS file for ad measurement.
     */
    private suspend fun downloadJsFile(url: String): Result<Unit> = runCatching {
        // A download failure is reported and kept in the returned Result, which the caller
        // ignores, so it never throws out of invoke.
        adFileLoader.downloadFile(url)
    }.onFailure {
        diagnosticReporter.reportFailure(
            DiagnosticEventBuilder.OmidScriptDownload(url = url),
            error = it.toAdException()
        )
    }
}
