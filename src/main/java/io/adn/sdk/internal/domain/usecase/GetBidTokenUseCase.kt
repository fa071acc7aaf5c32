package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Builds a bid token for one placement, after syncing the privacy state so the token reflects the
 * current consent.
 */
internal class GetBidTokenUseCase(
    private val placement: AdnAdPlacement,
    private val syncPrivacyInfoUseCase: SyncPrivacyInfoUseCase,
    private val bidTokenRepository: BidTokenRepository,
    private val diagnosticReporter: DiagnosticReporter,
) {
    /**
     * A failed privacy sync does not stop the token, which is then built from the stored privacy
     * state; a failure to build the token is reported and returned.
     */
    suspend operator fun invoke(): Result<String> {
        // A fresh builder per call, so each token's start and end are timed on their own.
        val event = DiagnosticEventBuilder.TokenGeneration()
        diagnosticReporter.reportStart(event)
        syncPrivacyInfoUseCase()
        // runCatching turns a thrown build error into a failed Result, so the failure is reported
        // and returned instead of thrown.
        return runCatching { bidTokenRepository.buildBidToken(placement) }
            .onSuccess { diagnosticReporter.reportSuccess(event) }
            .onFailure { diagnosticReporter.reportFailure(event, it.toAdException()) }
    }
}
