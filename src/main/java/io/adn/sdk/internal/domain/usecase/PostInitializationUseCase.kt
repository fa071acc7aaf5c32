/*
 * Starts the SDK's post-initialization work as separate coroutines and returns without waiting for
 * them. By default the scope pairs a SupervisorJob with the IO dispatcher, so one task failing
 * does not cancel the others. Privacy sync runs before the remote init-config refresh in one
 * coroutine, and storage cleanup runs before ad measurement in another. Session tracking,
 * attribution and lifecycle registration each run on their own. Privacy and config outcomes go to
 * the diagnostic reporter as events.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.SdkConfigRepository
import io.adn.sdk.internal.domain.repository.StorageRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs post-initialization startup tasks.
 */
internal class PostInitializationUseCase(
    private val syncPrivacyInfoUseCase: SyncPrivacyInfoUseCase,
    private val trackSdkSessionUseCase: TrackSdkSessionUseCase,
    private val registerAppLifecycleObserverUseCase: RegisterAppLifecycleObserverUseCase,
    private val initializeAdMeasurementUseCase: InitializeAdMeasurementUseCase,
    private val trackAttributionUseCase: TrackAttributionUseCase,
    private val storageRepository: StorageRepository,
    private val sdkConfigRepository: SdkConfigRepository,
    private val refreshRemoteInitConfigForNextSessionUseCase:
        RefreshRemoteInitConfigForNextSessionUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    operator fun invoke() {
        // Launch in parallel but don't wait for completion.
        scope.launch {
            trackSdkSessionUseCase()
        }

        scope.launch {
            syncPrivacyInfoWithDiagnostics()
            refreshRemoteInitConfigForNextSession()
        }

        // Cleanup runs before measurement in the same coroutine, so it never removes the
        // measurement script while it is checked or fetched.
        scope.launch {
            storageRepository.cleanup()
            initializeAdMeasurementUseCase()
        }

        scope.launch {
            trackInstallAttributionIfEnabled()
        }

        scope.launch {
            registerAppLifecycleObserverUseCase()
        }
    }

    private fun syncPrivacyInfoWithDiagnostics() {
        // The outer runCatching swallows anything thrown while building or reporting the event.
        // Its result is discarded, so the config refresh that follows in the same coroutine still
        // runs.
        runCatching {
            val diagnosticEvent =
                DiagnosticEventBuilder.PrivacyInit()
            syncPrivacyInfoUseCase()
                .onSuccess { privacyInfo ->
                    diagnosticEvent.updatePrivacyProperties(
                        sdkConfigRepository.tcfMode,
                        privacyInfo,
                    )
                    // Before the success is reported, the event is filled with the current TCF
                    // mode and the synced privacy info.
                    diagnosticReporter.reportSuccess(diagnosticEvent)
                }.onFailure { throwable ->
                    diagnosticReporter.reportFailure(diagnosticEvent, throwable.toAdException())
                }
        }
    }

    private suspend fun trackInstallAttributionIfEnabled() {
        val enabled = sdkConfigRepository.isSelfAttributionTrackingEnabled
        // When self-attribution tracking is off, this coroutine finishes without doing anything.
        if (enabled) {
            trackAttributionUseCase()
        }
    }

    /**
     * Only failures produce a diagnostic event; a successful refresh reports nothing. Any failure
     * is reported as InitApiCallFailure carrying the throwable's message.
     */
    private suspend fun refreshRemoteInitConfigForNextSession() {
        val diagnosticEvent = DiagnosticEventBuilder.InitApiCall()
        refreshRemoteInitConfigForNextSessionUseCase()
            .onFailure { throwable ->
                diagnosticReporter.reportFailure(
                    event = diagnosticEvent,
                    error = AdException(AdError.InitApiCallFailure, throwable.message),
                )
            }
    }
}
