/*
 * Starts ad measurement, then fetches the OMID script with a seven-day cache lifetime. Any failure
 * thrown in either step is reported as an init diagnostic and is not rethrown.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.AdMeasurementInitializer
import io.adn.sdk.internal.thirdparty.omsdk.omid.OMID_JS_URL

/**
 * Seven days is 7*24*60*60*1000 = 604,800,000 ms, used as the script's cache time-to-live.
 */
private const val SEVEN_DAYS_TTL = 7 * 24 * 60 * 60 * 1000L

internal class InitializeAdMeasurementUseCase(
    private val adMeasurementInitializer: AdMeasurementInitializer,
    val fetchOmSdkJsUseCase: FetchOmSdkJsUseCase,
    val diagnosticReporter: DiagnosticReporter
) {
    suspend operator fun invoke() {
        runCatching {
            // If this throws, the script fetch below is skipped.
            adMeasurementInitializer.initialize()
            fetchOmSdkJsUseCase(
                url = OMID_JS_URL,
                ttlMillis = SEVEN_DAYS_TTL
            )
        }.onFailure {
            diagnosticReporter.reportFailure(
                event = DiagnosticEventBuilder.OmidSdkInit(),
                error = it.toAdException()
            )
        }
    }
}
