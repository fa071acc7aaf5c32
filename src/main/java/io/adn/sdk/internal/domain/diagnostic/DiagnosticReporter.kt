package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Reports diagnostic events. No call throws into the caller or blocks it.
 */
internal interface DiagnosticReporter {
    /**
     * Marks the start of [event]; a later success or failure of the same builder carries the
     * duration since.
     */
    fun reportStart(event: DiagnosticEventBuilder)

    /**
     * Carries a duration only if reportStart was called earlier on the same builder.
     */
    fun reportSuccess(event: DiagnosticEventBuilder)

    /**
     * Also carries the error's code and message.
     */
    fun reportFailure(event: DiagnosticEventBuilder, error: AdException)

    /**
     * A one-off event with no start or outcome.
     */
    fun reportEvent(event: DiagnosticEventBuilder)

    /**
     * Marks now as the start of an ad show; later events carry the time elapsed since.
     */
    fun updateShowStartedDate()

    /**
     * Applies to events reported after this call.
     */
    fun updateAdPlacement(placement: AdnAdPlacement)
}
