package io.adn.sdk.internal.data.repository.streaming

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSpec
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.repository.FirstChunkSizeCalculator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

/**
 * Measured in bytes, which is 500 KB.
 */
private const val DEFAULT_CHUNK_SIZE = 500_000L

/**
 * Measured in milliseconds.
 */
private const val PRIORITY_WAIT_DELAY = 2_000L // 2 sec
/**
 * Bounds the background caching only. The caller stops waiting after PRIORITY_WAIT_DELAY.
 */
private val PRELOAD_TIMEOUT = 120.seconds

/**
 * Prepares a video for streaming by caching its first chunk in the player cache, so playback
 * starts from disk. The load waits up to [PRIORITY_WAIT_DELAY] for the chunk; a slower chunk keeps
 * caching in the background (up to [PRELOAD_TIMEOUT]) while the stream is already handed out.
 */
internal class StreamingVideoLoader(
    private val playerCacheDataSourceFactory: PlayerCacheDataSourceFactory,
    private val firstChunkSizeCalculator: FirstChunkSizeCalculator,
) {
    /**
     * Not tied to the caller, so a preload keeps running after loadVideo returns. SupervisorJob
     * keeps one failed preload from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun loadVideo(videoUrl: String, videoMetadata: VideoMetadata): Result<FileResource> = runCatching {
        // When the calculator returns null, DEFAULT_CHUNK_SIZE is used.
        val chunkSize = firstChunkSizeCalculator.calculate(videoMetadata) ?: DEFAULT_CHUNK_SIZE
        val preload = scope.async { withTimeout(PRELOAD_TIMEOUT) { cacheFirstChunk(videoUrl, chunkSize) } }
        // Timing out here only stops waiting and leaves the preload running. A preload that fails
        // within the wait is rethrown and becomes AssetPreloadError; a later failure is not
        // reported.
        withTimeoutOrNull(PRIORITY_WAIT_DELAY) { preload.await() }
        // The original URL is returned; playback reads it through the player cache.
        FileResource.Streaming(videoUrl, FileContentType.Video)
    }.recoverCatching { throw AdException(AdError.AssetPreloadError, it.message) }

    /**
     * Reading through the cache data source writes what is read into the player cache.
     */
    private suspend fun cacheFirstChunk(videoUrl: String, chunkSize: Long) = runInterruptible {
        // runInterruptible lets the PRELOAD_TIMEOUT cancellation interrupt a blocking read.
        val dataSource = playerCacheDataSourceFactory.create().createDataSource()
        try {
            dataSource.open(DataSpec(Uri.parse(videoUrl)))
            val buffer = ByteArray(BUFFER_SIZE)
            var cached = 0L
            // The last read can overshoot by up to one buffer. For example, a 500_000 byte chunk
            // takes 8 reads of 65_536 bytes, caching 524_288 bytes.
            while (cached < chunkSize) {
                val read = dataSource.read(buffer, 0, buffer.size)
                // A video shorter than the chunk stops at its end.
                if (read == C.RESULT_END_OF_INPUT) break
                cached += read
            }
        } finally {
            // Closed on every exit, including an interrupt from the timeout.
            dataSource.close()
        }
    }
}

private const val BUFFER_SIZE = 64 * 1024
