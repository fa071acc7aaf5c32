package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.AssetDownloadInfo
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository

/**
 * Keeps the last [MAX_RECORDS] downloads of this process in memory; recording the next one drops
 * the oldest.
 */
internal class AssetDownloadMetricsRepositoryImpl : AssetDownloadMetricsRepository {
    private val records = ArrayDeque<AssetDownloadInfo>()

    @Synchronized
    override fun record(info: AssetDownloadInfo) {
        // The check runs before adding, so the deque never holds more than MAX_RECORDS; the 11th
        // record evicts the first.
        if (records.size == MAX_RECORDS) records.removeFirst()
        records.addLast(info)
    }

    /**
     * Returns a copy, so later records never change a list already handed out.
     */
    @Synchronized
    override fun getAllDownloadInfo(): List<AssetDownloadInfo> = records.toList()

    private companion object {
        const val MAX_RECORDS = 10
    }
}
