/*
 * Sends the impression and click tracker URLs of a native ad on the tracker's own scope. It keeps
 * no state, so every impression call sends its trackers again.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.NativeAdTracker
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Pings run on the tracker's own scope, so a tracked event never waits for the network.
 */
internal class NativeAdTrackerImpl(
    private val remoteDataRepository: RemoteDataRepository,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : NativeAdTracker {

    override fun trackImpression(impressionTrackers: List<String>) = send(impressionTrackers)

    override fun trackClick(clickTrackers: List<String>) = send(clickTrackers)

    private fun send(urls: List<String>) {
        // An empty list launches nothing. The launched job is not kept, so callers cannot wait for
        // it or cancel it.
        if (urls.isEmpty()) return
        scope.launch { remoteDataRepository.sendTrackers(urls) }
    }
}
