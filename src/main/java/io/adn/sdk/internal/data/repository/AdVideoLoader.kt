/*
 * Resolves an ad video URL to a file resource. A stored video file is used if one exists;
 * otherwise the preload strategy chooses a full download or a streaming load.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.repository.streaming.StreamingVideoLoader
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.repository.AdFileLoader

internal class AdVideoLoader(
    private val fileLoader: AdFileLoader,
    private val streamingVideoLoader: StreamingVideoLoader,
) {
    suspend fun load(
        videoUrl: String,
        strategy: VideoPreloadStrategy,
        videoMetadata: VideoMetadata,
    ): Result<FileResource> {
        // A stored file bypasses the strategy entirely, so Streaming also returns it and
        // videoMetadata goes unused.
        return fileLoader.getAdFile(videoUrl, FileContentType.Video)?.let {
            Result.success(it)
        } ?: run {
            // This when is the result of run, so it must cover every strategy.
            when (strategy) {
                VideoPreloadStrategy.Download -> fileLoader.loadAdFile(videoUrl, FileContentType.Video)
                VideoPreloadStrategy.Streaming -> streamingVideoLoader.loadVideo(videoUrl, videoMetadata)
            }
        }
    }
}
