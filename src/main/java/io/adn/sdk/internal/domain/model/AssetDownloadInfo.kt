package io.adn.sdk.internal.domain.model

/**
 * One asset download: when it started (epoch ms), whether it succeeded, the bytes written and how
 * long it took (ms).
 */
internal data class AssetDownloadInfo(
    val date: Long,
    val downloadSuccess: Boolean,
    val downloadedSize: Long,
    val downloadDuration: Long,
)
