package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.dto.DiagnosticEventBody
import io.adn.sdk.internal.data.mapper.DiagnosticEventBodyBuilder
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Sends each reported event as [DiagnosticEventBody] JSON to the diagnostics endpoint, only while
 * [SdkConfigDataSource.isDiagnosticEnabled]. The event is taken when reported; building the body
 * and sending it run on [Dispatchers.IO], and failures are logged, never thrown.
 */
internal class DiagnosticReporterImpl(
    private val remoteDataSource: RemoteDataSource,
    private val diagnosticEventBodyBuilder: DiagnosticEventBodyBuilder,
    private val sdkConfigDataSource: SdkConfigDataSource,
    private val sdkSessionRepository: SdkSessionRepository,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : DiagnosticReporter {

    /**
     * Volatile because it is set from callers' threads and read in send.
     */
    @Volatile
    private var adPlacement: AdnAdPlacement? = null

    @Volatile
    private var showStartedDate: Long? = null

    override fun reportStart(event: DiagnosticEventBuilder) {
        // Stored on the builder itself, so success or failure must be reported with this same
        // instance to get a duration.
        event.startDate = System.currentTimeMillis()
        send(event, "start")
    }

    override fun reportSuccess(event: DiagnosticEventBuilder) {
        // The duration is measured when this is called, not when the event is sent.
        send(event, "success", durationTags(event))
    }

    override fun reportFailure(event: DiagnosticEventBuilder, error: AdException) {
        send(
            event,
            "failure",
            durationTags(event) + mapOf("error_code" to error.error.name, "error_message" to error.message),
        )
    }

    override fun reportEvent(event: DiagnosticEventBuilder) {
        send(event, "event")
    }

    override fun updateShowStartedDate() {
        showStartedDate = System.currentTimeMillis()
    }

    override fun updateAdPlacement(placement: AdnAdPlacement) {
        adPlacement = placement
    }

    /**
     * For example, a start at 1_000 and a report at 1_450 give 450. With no start the value is
     * null.
     */
    private fun durationTags(event: DiagnosticEventBuilder): Map<String, Any?> =
        mapOf("duration_ms" to event.startDate?.let { System.currentTimeMillis() - it })

    private fun send(event: DiagnosticEventBuilder, status: String, tags: Map<String, Any?> = emptyMap()) {
        runCatching {
            // Checked for each event, so a change takes effect from the next one. This return
            // leaves send without sending, although reportStart has already set startDate.
            if (!sdkConfigDataSource.isDiagnosticEnabled) return
            // Built on the caller's thread, so placement, session id and elapsed times are taken
            // at report time. The status and show_elapsed_ms entries replace any tags with the
            // same keys.
            val diagnosticEvent = event.build(
                adPlacement = adPlacement?.name?.lowercase(),
                extraInitDebug = sdkConfigDataSource.initConfig.extraInitDebug,
                sdkInitDate = sdkConfigDataSource.sdkInitDate,
                sdkSessionId = sdkSessionRepository.sessionId,
                tags = tags + mapOf(
                    "status" to status,
                    "show_elapsed_ms" to showStartedDate?.let { System.currentTimeMillis() - it },
                ),
            )
            // The scope's SupervisorJob keeps one failed send from cancelling later ones.
            scope.launch {
                runCatching {
                    val body = diagnosticEventBodyBuilder.build(diagnosticEvent)
                    // Uses the default Json instance, not the configured one in SdkModule.
                    remoteDataSource.post(DIAGNOSTICS_URL, Json.encodeToString(DiagnosticEventBody.serializer(), body))
                }.onFailure { Logger.e(TAG, "Diagnostic event ${diagnosticEvent.name} not sent: ${it.message}") }
            }
        }.onFailure { Logger.e(TAG, it) }
    }
}

private const val TAG = "DiagnosticReporter"
private const val DIAGNOSTICS_URL = "https://diagnostics.sdk.example/v1/events"
