package io.adn.sdk.internal.domain.model

/**
 * What the VAST tells of a video: duration in ms, bitrate in kbps and file size in bytes, each
 * null when not given.
 */
internal data class VideoMetadata(
    val durationMs: Long?,
    val bitrateKbps: Int?,
    val fileSizeBytes: Long?,
)
