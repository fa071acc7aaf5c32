package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.AssetDownloadInfo

/**
 * Keeps the most recent asset downloads for the bid token.
 */
internal interface AssetDownloadMetricsRepository {
    /**
     * Adds one download; the oldest ones drop out once the kept number is reached.
     */
    fun record(info: AssetDownloadInfo)

    /** The kept downloads, oldest first. */
    fun getAllDownloadInfo(): List<AssetDownloadInfo>
}
