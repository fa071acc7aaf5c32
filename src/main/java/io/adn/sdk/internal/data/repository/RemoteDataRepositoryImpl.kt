/*
 * Performs two kinds of outbound calls: tracker pings, used by the ad trackers, and the
 * attribution report. A failed ping is only logged, while a failed attribution report is returned
 * to the caller as a failed Result.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class RemoteDataRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
) : RemoteDataRepository {

    /**
     * The pings run in parallel; this returns once all of them have finished.
     */
    override suspend fun sendTrackers(urls: List<String>) = coroutineScope {
        urls.forEach { url ->
            launch {
                // Each ping catches its own failure, so one failing URL neither cancels its
                // sibling pings nor fails sendTrackers.
                runCatching { remoteDataSource.ping(url) }
                    .onFailure { Logger.e(TAG, "Tracker failed: $url (${it.message})") }
            }
        }
    }

    override suspend fun reportAttribution(source: AttributionSource): Result<Unit> = runCatching {
        // The JSON fields match those kept by the install referrer storage; an Unknown source
        // sends only its source tag.
        val body = when (source) {
            is AttributionSource.InstallReferrer -> buildJsonObject {
                put("source", "install_referrer")
                put("referrer", source.referrer)
                put("referrerClickTimestampSeconds", source.referrerClickTimestampSeconds)
                put("installBeginTimestampSeconds", source.installBeginTimestampSeconds)
                put("googlePlayInstant", source.googlePlayInstant)
            }
            AttributionSource.Unknown -> buildJsonObject { put("source", "unknown") }
        }
        // The reply body is ignored; the Result fails only when post throws.
        remoteDataSource.post(ATTRIBUTION_URL, body.toString())
        Unit
    }
}

private const val TAG = "RemoteDataRepository"
private const val ATTRIBUTION_URL = "https://attribution.sdk.example/v1/install"
