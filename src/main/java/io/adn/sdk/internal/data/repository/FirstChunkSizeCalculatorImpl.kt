package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.utils.SECOND_MILLIS
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.repository.FirstChunkSizeCalculator

/**
 * Sizes the first chunk to hold the first [FIRST_CHUNK_SECONDS] seconds of video, from the
 * bitrate, or else from the file size and duration; never more than the whole file.
 */
internal class FirstChunkSizeCalculatorImpl : FirstChunkSizeCalculator {
    override fun calculate(videoMetadata: VideoMetadata): Long? = with(videoMetadata) {
        val bytesPerSecond = when {
            // Bitrate wins when known: 2_000 kbps gives 250_000 bytes per second, so a
            // 1_250_000-byte chunk.
            bitrateKbps != null && bitrateKbps > 0 -> bitrateKbps * 1000L / 8
            // The fallback needs both size and duration: 10_000_000 bytes over 20_000 ms gives
            // 500_000 bytes per second.
            fileSizeBytes != null && durationMs != null && durationMs > 0 -> fileSizeBytes * SECOND_MILLIS / durationMs
            else -> return null
        }
        val chunk = bytesPerSecond * FIRST_CHUNK_SECONDS
        // A 1_000_000-byte file caps a 2_500_000-byte chunk at 1_000_000.
        if (fileSizeBytes != null && fileSizeBytes > 0) minOf(chunk, fileSizeBytes) else chunk
    }
}

private const val FIRST_CHUNK_SECONDS = 5
