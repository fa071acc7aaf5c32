/*
 * Wraps a bid request in diagnostics: a start event is reported before any work, then success or
 * failure once the repository's Result comes back, and that Result is returned to the caller
 * unchanged.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Syncs the privacy state, so the request carries the current consent, then fetches a bid.
 */
internal class FetchBidResponseUseCase(
    private val syncPrivacyInfoUseCase: SyncPrivacyInfoUseCase,
    private val bidFetcherRepository: BidFetcherRepository,
    private val diagnosticReporter: DiagnosticReporter,
) {
    suspend operator fun invoke(placement: AdnAdPlacement): Result<BidResponse> {
        val event = DiagnosticEventBuilder.BidRequest(placement)
        diagnosticReporter.reportStart(event)
        // The sync's Result is ignored, so a failed privacy read does not stop the bid request.
        syncPrivacyInfoUseCase()
        // The same event instance goes to both the start and the end report; a failure is
        // converted to an AdException only for reporting.
        return bidFetcherRepository.fetchBid(placement)
            .onSuccess { diagnosticReporter.reportSuccess(event) }
            .onFailure { diagnosticReporter.reportFailure(event, it.toAdException()) }
    }
}
