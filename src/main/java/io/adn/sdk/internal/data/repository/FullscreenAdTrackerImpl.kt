/*
 * Sends the tracker URLs of a fullscreen ad: the impression once per tracker instance, clicks with
 * or without redirection trackers, and scene-close trackers after macro substitution. Each call
 * hands its list to send, which skips empty lists and launches the pings on the tracker's scope.
 * replaceMacros is also used by the video tracker for its asset URL macro.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.repository.FullscreenAdTracker
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.net.URLEncoder

/**
 * Pings run on the tracker's own scope, so a tracked event never waits for the network.
 */
internal class FullscreenAdTrackerImpl(
    private val remoteDataRepository: RemoteDataRepository,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : FullscreenAdTracker {

    private var impressionTracked = false

    /**
     * Returns true only on the first call for this instance. Later calls send nothing and return
     * false, even when given a different list.
     */
    override fun trackImpression(adImpressionTrackers: List<String>): Boolean {
        if (impressionTracked) return false
        impressionTracked = true
        send(adImpressionTrackers)
        return true
    }

    /**
     * The redirection trackers are added only when the click leaves for an external page.
     */
    override fun trackClick(link: AdLink.Fullscreen, clickData: ClickData) {
        val redirectionTrackers = if (clickData.isExternalRedirection) link.redirectionTrackers else emptyList()
        // Click trackings come first and any redirection trackers follow, all sent as one batch.
        send(link.trackings + redirectionTrackers)
    }

    override fun trackSceneClose(trackers: List<String>, macros: Map<String, String>) {
        send(trackers.map { it.replaceMacros(macros) })
    }

    private fun send(urls: List<String>) {
        if (urls.isEmpty()) return
        scope.launch { remoteDataRepository.sendTrackers(urls) }
    }
}

/**
 * Every occurrence of each macro is replaced with its value URL-encoded as UTF-8. For example,
 * [ASSETURI] with the value a b/c.mp4 becomes a+b%2Fc.mp4.
 */
internal fun String.replaceMacros(macros: Map<String, String>): String =
    macros.entries.fold(this) { url, (macro, value) ->
        url.replace(macro, URLEncoder.encode(value, "UTF-8"))
    }
