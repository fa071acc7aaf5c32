/*
 * Builds a multi-line text report of SDK settings, publisher signals and, when available, privacy
 * and session state, logs it at debug level and returns the same text. Every value is read from
 * the sources at call time; nothing is kept between calls.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.local.PublisherSignalsDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository

/**
 * Describes the SDK's settings and state at the moment of the call. Privacy and session state
 * exist only once the SDK is initialized, so they are passed as null before that.
 */
internal class LogSdkDebugInfoUseCase(
    private val sdkConfigDataSource: SdkConfigDataSource,
    private val publisherSignalsDataSource: PublisherSignalsDataSource,
    private val privacyRepository: PrivacyRepository?,
    private val sdkSessionRepository: SdkSessionRepository?,
) {
    /**
     * isInitialized is only printed; whether the privacy and session lines appear depends solely
     * on the repositories being non-null.
     */
    operator fun invoke(isInitialized: Boolean): String {
        val text = buildString {
            appendLine("ADN SDK debug info")
            appendLine("SDK version: ${SdkManager.sdkVersion()}")
            appendLine("Initialized: $isInitialized")
            appendLine("Test mode: ${sdkConfigDataSource.isTestMode}")
            appendLine("Ads muted: ${sdkConfigDataSource.isAdsMuted}")
            appendLine("Mediation type: ${sdkConfigDataSource.mediationType.value}")
            appendLine("TCF mode: ${sdkConfigDataSource.tcfMode}")
            appendLine("Self-attribution tracking: ${sdkConfigDataSource.isSelfAttributionTrackingEnabled}")
            appendLine("Verbose logging: ${Logger.isVerbose}")
            appendLine("Diagnostics enabled: ${sdkConfigDataSource.isDiagnosticEnabled}")
            appendLine("Session inactivity (s): ${sdkConfigDataSource.initConfig.sessionInactivityDurationSeconds}")
            appendLine("Publisher signals JSON: ${publisherSignalsDataSource.signalsJson}")
            appendLine("Publisher signals map: ${publisherSignalsDataSource.signalsMap()}")
            // Skipped when no privacy repository was given; the values are those of the last sync,
            // not a fresh read.
            privacyRepository?.privacyInfo?.let {
                appendLine("Privacy: consent=${it.hasUserConsent}, doNotSell=${it.doNotSell}")
            }
            sdkSessionRepository?.let {
                // totalForegroundTime includes the running foreground span, so repeated calls can
                // show a growing number.
                appendLine(
                    "Session: installDate=${it.installDate}, appOpens=${it.appOpenCount}, " +
                        "sessions=${it.sessionCount}, totalTimeMs=${it.totalForegroundTime}"
                )
            }
        }
        // The text is logged and also returned, so a caller can show the same report.
        Logger.d("SdkDebugInfo", text)
        return text
    }
}
