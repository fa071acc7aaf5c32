/*
 * Wraps an ExoPlayer built from a StreamingPlayerConfig behind the StreamingVideoPlayer interface
 * and turns player events into calls on the config's callbacks. The constructor builds the
 * listener first, then creates the player and its view; a failure there is logged and sent to
 * onError instead of being thrown. The listener keeps the last playback state in playerState,
 * which feeds both the buffering tracker and the choice between Finished and Paused, and it starts
 * or stops the progress tracker as playback toggles. After release, exoPlayer is null, so every
 * control call does nothing and getPlayerView returns a new empty view.
 */
package io.adn.sdk.internal.data.repository

import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.repository.streaming.PlayerBufferingTracker
import io.adn.sdk.internal.data.repository.streaming.PlayerFactory
import io.adn.sdk.internal.data.repository.streaming.PlayerViewFactory
import io.adn.sdk.internal.data.repository.streaming.ProgressTracker
import io.adn.sdk.internal.data.repository.streaming.StreamingPlayerConfig
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayer

private const val CLASS_NAME = "StreamingExoPlayerImpl"

internal class StreamingExoPlayerImpl(
  config: StreamingPlayerConfig,
  private val playerFactory: PlayerFactory,
  private val playerViewFactory: PlayerViewFactory,
  private val progressTracker: ProgressTracker,
  private val bufferingTracker: PlayerBufferingTracker,
) : StreamingVideoPlayer {

  private var exoPlayer: ExoPlayer? = null
  private var playerView: StyledPlayerView? = null
  /**
   * Last playback state reported by the listener, null until the first change; passed to the
   * buffering tracker as the previous state.
   */
  private var playerState: Int? = null
  private val exoPlayerListener: Player.Listener

  init {
    // The listener must exist before initializePlayer, which attaches it to the new player.
    exoPlayerListener = createPlayerListener(config)
    initializePlayer(config)
  }

  private fun createPlayerListener(config: StreamingPlayerConfig) =
    object : Player.Listener {
      // Makes sure onFirstFrameRendered fires at most once for this player, even if
      // onRenderedFirstFrame is called again.
      private var isFirstFrameEventTriggered = false

      override fun onPlaybackStateChanged(playbackState: Int) {
        handlePlaybackStateChanged(playbackState, config)
      }

      override fun onRenderedFirstFrame() {
        handleFirstFrameRendered(config)
      }

      override fun onIsPlayingChanged(isPlaying: Boolean) {
        handlePlayingStateChanged(isPlaying, config)
      }

      override fun onIsLoadingChanged(isLoading: Boolean) {
        handleLoadingStateChanged(isLoading)
      }

      override fun onPlayerError(error: PlaybackException) {
        config.onError("VideoError: ${error.errorCodeName} - ${error.message}")
      }

      private fun handlePlaybackStateChanged(
        playbackState: Int,
        config: StreamingPlayerConfig,
      ) {
        // Keep the old value before overwriting it, so the buffering tracker sees the transition,
        // for example from buffering to ready.
        val previousState = playerState
        playerState = playbackState

        exoPlayer?.let { player ->
          bufferingTracker.refreshBuffering(player, playbackState, previousState)
        }

        if (playbackState == Player.STATE_ENDED) handlePlaybackEnded(config)
      }

      private fun handleFirstFrameRendered(config: StreamingPlayerConfig) {
        if (isFirstFrameEventTriggered) return

        isFirstFrameEventTriggered = true
        config.onFirstFrameRendered()
      }

      private fun handlePlayingStateChanged(isPlaying: Boolean, config: StreamingPlayerConfig) {
        // Ignores the event when no player is held, so neither the state callback nor progress
        // tracking runs.
        val currentPlayer = exoPlayer ?: return

        updatePlayerState(isPlaying, config)
        toggleProgressTracking(isPlaying, currentPlayer)
      }

      private fun handleLoadingStateChanged(isLoading: Boolean) {
        exoPlayer?.let { player ->
          bufferingTracker.refreshBuffering(player, player.playbackState, isLoading = isLoading)
        }
      }

      private fun updatePlayerState(isPlaying: Boolean, config: StreamingPlayerConfig) {
        // For example, stopping mid-stream at 12000 ms reports Paused(12000), while stopping after
        // the stream ended reports Finished.
        val state =
          when {
            isPlaying -> VideoState.Playing
            playerState == Player.STATE_ENDED -> VideoState.Finished
            else -> VideoState.Paused(getCurrentPosition())
          }
        config.onPlayerStateChanged(state)
      }

      private fun toggleProgressTracking(isPlaying: Boolean, player: ExoPlayer) {
        if (isPlaying) progressTracker.startTracking(player) else progressTracker.stopTracking()
      }

      private fun handlePlaybackEnded(config: StreamingPlayerConfig) {
        exoPlayer?.let { player ->
          progressTracker.trackFinish(player)
          config.onPlayerStateChanged(VideoState.Finished)
        }
      }
    }

  private fun initializePlayer(config: StreamingPlayerConfig) {
    // If the player factory throws, exoPlayer stays null; if only the view factory throws,
    // exoPlayer is set but playerView stays null.
    runCatching {
        val currentPlayer =
          playerFactory.create(config.videoUrl, config.loopPlayback).apply {
            addListener(exoPlayerListener)
          }
        exoPlayer = currentPlayer

        playerView = playerViewFactory.create(currentPlayer, config.enableZoomMode)
      }
      .onFailure { throwable -> handleInitializationError(throwable, config) }
  }

  private fun handleInitializationError(error: Throwable, config: StreamingPlayerConfig) {
    Logger.e(CLASS_NAME, "Initialization failed: ${error.message}")
    config.onError("InitializationError: ${error.message}")
  }

  /**
   * Always returns a View: a new view with no player when init failed or after release.
   */
  override fun getPlayerView(): View =
    playerView ?: playerViewFactory.create(null, enableZoomMode = false)

  override fun getCurrentPosition(): Long = exoPlayer?.currentPosition ?: 0L

  override fun play() {
    exoPlayer?.playWhenReady = true
  }

  override fun pause() {
    // Clearing playWhenReady keeps the player from starting again once ready; pause() is called
    // only while it is actually playing.
    exoPlayer?.apply {
      playWhenReady = false
      if (isPlaying) pause()
    }
  }

  override fun release() {
    // Any exception is swallowed, so release never throws. Tracking stops and the listener is
    // removed before the player is released, so no callback runs against a released player, and
    // the view is unbound first.
    runCatching {
      pause()
      progressTracker.stopTracking()
      exoPlayer?.removeListener(exoPlayerListener)
      playerView?.player = null
      exoPlayer?.release()
      exoPlayer = null
      playerView = null
    }
  }

  override fun setMute(isMute: Boolean) {
    // Mute sets volume to 0; unmute always restores full volume 1, not any earlier level.
    exoPlayer?.volume = if (isMute) 0f else 1f
  }

  override fun seekTo(positionMillis: Long) {
    exoPlayer?.seekTo(positionMillis)
  }
}
