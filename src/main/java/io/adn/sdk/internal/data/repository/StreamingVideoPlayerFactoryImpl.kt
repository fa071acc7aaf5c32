/*
 * Builds one StreamingVideoPlayer per call by packing the URL, flags and most callbacks into a
 * StreamingPlayerConfig and passing it, with the shared player and view factories, to
 * StreamingExoPlayerImpl. The progress and buffering callbacks go to a new ProgressTracker and
 * PlayerBufferingTracker instead of the config. The player and view are created inside this call,
 * so setup failures arrive through onError rather than as exceptions.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.repository.streaming.PlayerBufferingTracker
import io.adn.sdk.internal.data.repository.streaming.PlayerFactory
import io.adn.sdk.internal.data.repository.streaming.PlayerViewFactory
import io.adn.sdk.internal.data.repository.streaming.ProgressTracker
import io.adn.sdk.internal.data.repository.streaming.StreamingPlayerConfig
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayer
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayerFactory

internal class StreamingVideoPlayerFactoryImpl(
  private val playerFactory: PlayerFactory,
  private val playerViewFactory: PlayerViewFactory,
) : StreamingVideoPlayerFactory {

  override fun create(
    videoUrl: String,
    loopPlayback: Boolean,
    enableZoomMode: Boolean,
    onFirstFrameRendered: () -> Unit,
    onPlayerStateChanged: (VideoState) -> Unit,
    onBufferingUpdate: (Double) -> Unit,
    onProgressChanged: ((PlaybackProgress) -> Unit)?,
    onError: (String) -> Unit,
  ): StreamingVideoPlayer {
    // onBufferingUpdate and onProgressChanged are not stored here; they reach the player only
    // through the trackers below.
    val config =
      StreamingPlayerConfig(
        videoUrl = videoUrl,
        loopPlayback = loopPlayback,
        enableZoomMode = enableZoomMode,
        onFirstFrameRendered = onFirstFrameRendered,
        onPlayerStateChanged = onPlayerStateChanged,
        onError = onError,
      )

    // New trackers on every call, so two players never share progress or buffering state.
    return StreamingExoPlayerImpl(
      config = config,
      playerFactory = playerFactory,
      playerViewFactory = playerViewFactory,
      progressTracker = ProgressTracker(onProgressChanged),
      bufferingTracker = PlayerBufferingTracker(onBufferingUpdate),
    )
  }
}
