/*
 * Builds one ExoPlayer for a single media URI as soon as it is constructed. It turns the player's
 * callbacks into VideoState, progress, first-frame and error callbacks. The listener stores the
 * latest playback state in playerState, which onIsPlayingChanged reads to tell a finished video
 * from a paused one. While playing, and only when a progress callback was given, a coroutine on
 * the given scope reports the position every half second and stops when playback stops. After
 * releasePlayer the player field is null, so later calls do nothing and currentPosition returns 0.
 */
package io.adn.sdk.internal.ui.common.design.view

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SimplifiedExoPlayer(
    private val context: Context,
    private val filePath: String,
    private val loopPlayback: Boolean = false,
    private val onFirstFrameRendered: () -> Unit,
    private val onPlayerStateChanged: (VideoState) -> Unit,
    private val onProgressChanged: ((PlaybackProgress) -> Unit)? = null,
    private val onError: (error: String) -> Unit,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {
    private var playerState: Int? = null

    private var exoPlayer: ExoPlayer? = null

    private val exoPlayerListener =
        object : Player.Listener {
            // Limits onFirstFrameRendered to one call per instance, even when looping or seeking
            // renders a first frame again.
            private var isFirstFrameEventTriggered = false

            override fun onPlaybackStateChanged(state: Int) {
                playerState = state

                if (state == Player.STATE_ENDED) {
                    trackPlayerFinish()
                }
            }

            override fun onRenderedFirstFrame() {
                if (!isFirstFrameEventTriggered) {
                    isFirstFrameEventTriggered = true
                    onFirstFrameRendered()
                }
            }

            // When not playing, the state maps to Finished only if the last playback state was
            // STATE_ENDED; otherwise it is Paused at the current position, so a pause at 3200 ms
            // gives Paused(3200).
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                onPlayerStateChanged(
                    if (isPlaying) {
                        VideoState.Playing
                    } else {
                        if (playerState == Player.STATE_ENDED) {
                            VideoState.Finished
                        } else {
                            VideoState.Paused(currentPosition())
                        }
                    },
                )
                if (isPlaying) startProgressTracking() else stopProgressTracking()
            }

            override fun onPlayerError(error: PlaybackException) {
                onError("VideoError: ${error.errorCodeName}")
            }
        }

    private var playbackProgressJob: Job? = null

    init {
        initializePlayer()
    }

    private fun initializePlayer() {
        val player =
            DefaultDataSource.Factory(context).let { factory ->
                val audioAttributes =
                    AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                        .build()

                ExoPlayer.Builder(context).build().apply {
                    val mediaSource =
                        MediaItem.fromUri(filePath).let {
                            ProgressiveMediaSource.Factory(factory)
                                .createMediaSource(it)
                        }

                    // Without looping, the player pauses at the end of the item instead of
                    // repeating it.
                    if (loopPlayback) {
                        repeatMode = Player.REPEAT_MODE_ONE
                    } else {
                        setRepeatMode(Player.REPEAT_MODE_OFF)
                        pauseAtEndOfMediaItems = true
                    }

                    // The false flag tells ExoPlayer not to manage audio focus itself.
                    setAudioAttributes(audioAttributes, false)

                    addListener(
                        exoPlayerListener,
                    )

                    setMediaSource(mediaSource)
                    prepare()
                    seekTo(25)
                }
            }

        exoPlayer = player
    }

    fun player() = exoPlayer

    fun currentPosition(): Long = exoPlayer?.currentPosition ?: 0

    fun play() {
        exoPlayer?.apply {
            // Only sets playWhenReady; Playing is reported later through onIsPlayingChanged, once
            // playback actually starts.
            if (!this.playWhenReady) {
                this.playWhenReady = true
            }
        }
    }

    fun pause() {
        exoPlayer?.apply {
            if (this.isPlaying) {
                this.pause()
            }
        }
    }

    fun releasePlayer() {
        // Progress polling stops and the listener is removed before release, so no poll or
        // callback reaches a released player; any exception during release is swallowed.
        runCatching {
            pause()
            stopProgressTracking()
            exoPlayer?.removeListener(
                exoPlayerListener,
            )
            exoPlayer?.release()
            exoPlayer = null
        }
    }

    fun setMute(isMute: Boolean) {
        exoPlayer?.volume =
            if (isMute) {
                0f
            } else {
                1f
            }
    }

    fun seekTo(seekToMillis: Long) {
        exoPlayer?.seekTo(seekToMillis)
    }

    private fun startProgressTracking() {
        // Cancelling first keeps at most one polling loop. The loop never ends by itself and runs
        // until stopProgressTracking or the scope cancels it. The first report comes 500 ms after
        // playback starts.
        playbackProgressJob?.cancel()
        if (onProgressChanged == null) return

        playbackProgressJob =
            scope.launch {
                while (true) {
                    delay(PROGRESS_CHECK_TIME_MILLIS)
                    trackPlayerProgress()
                }
            }
    }

    private fun trackPlayerFinish() {
        exoPlayer?.apply {
            // Reports the duration as both position and total, so the final progress reads as
            // complete even if the last poll was up to 500 ms earlier.
            val totalDuration = duration

            onProgressChanged?.invoke(PlaybackProgress(totalDuration, totalDuration))
            onPlayerStateChanged(VideoState.Finished)
        }
    }

    private fun trackPlayerProgress() {
        exoPlayer?.apply {
            onProgressChanged?.invoke(
                PlaybackProgress(
                    currentPosition = currentPosition,
                    totalDuration = duration,
                ),
            )
        }
    }

    private fun stopProgressTracking() {
        playbackProgressJob?.cancel()
        playbackProgressJob = null
    }

    companion object {
        private const val PROGRESS_CHECK_TIME_MILLIS = 500L
    }
}
