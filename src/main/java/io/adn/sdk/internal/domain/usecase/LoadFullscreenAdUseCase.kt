/*
 * Loads a fullscreen ad from a bid through the loader, reporting a diagnostic start before the
 * load and a success or failure after it, and passes the loader's Result back unchanged.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader

internal class LoadFullscreenAdUseCase(
    private val adLoader: FullscreenAdLoader,
    private val diagnosticReporter: DiagnosticReporter,
) {
    suspend operator fun invoke(bidResponse: BidResponse): Result<FullscreenAdEntity> {
        val event = DiagnosticEventBuilder.FullscreenAdLoad(bidResponse)
        diagnosticReporter.reportStart(event)
        // The caller still gets the original throwable; only the report sees it converted to an
        // AdException.
        return adLoader.load(bidResponse)
            .onSuccess { diagnosticReporter.reportSuccess(event) }
            .onFailure { diagnosticReporter.reportFailure(event, it.toAdException()) }
    }
}
