/*
 * Wraps a VideoView that plays one file and lets play, pause, mute and seek be called before the
 * MediaPlayer is prepared by saving each request in a field. The prepared listener stores the
 * player and then reapplies the saved seek position, mute flag and play request. Playback changes
 * go to onPlayerStateChanged. While playing, a coroutine on the given scope polls position and
 * duration into onProgressChanged until pause or release cancels it. releasePlayer stops tracking
 * and frees the player.
 */
package io.adn.sdk.internal.ui.common.design.view

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.widget.VideoView
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
@Suppress("Deprecation", "LongParameterList")
internal class SimplifiedVideoView(
    context: Context,
    private val filePath: String,
    private val loopPlayback: Boolean = false,
    private val enableZoomMode: Boolean = false,
    private val onFirstFrameRendered: () -> Unit,
    private val onPlayerStateChanged: (state: VideoState) -> Unit,
    private val onProgressChanged: ((progress: PlaybackProgress) -> Unit)? = null,
    private val onError: (error: String) -> Unit,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : VideoView(context) {
    private var player: MediaPlayer? = null
    private var savedSeekPosition = 0
    private var savedIsMute = false
    /**
     * The last play or pause asked for; a play asked for before preparation starts the player once
     * it is prepared.
     */
    private var savedShouldPlay = false
    private var playbackProgressJob: Job? = null

    init {
        // The view starts muted; the prepared listener applies this saved value to the player.
        savedIsMute = true

        initializePlayer()
    }

    @Suppress("TooGenericExceptionCaught")
    private fun initializePlayer() {
        try {
            // AUDIOFOCUS_NONE keeps VideoView from requesting audio focus when playback starts, so
            // other audio is not interrupted.
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
            setOnPreparedListener { mediaPlayer ->
                mediaPlayer.setVideoScalingMode(
                    if (enableZoomMode) {
                        // Zoom mode fills the view and crops the overflow; otherwise the whole
                        // frame is fitted inside the view.
                        MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    } else {
                        MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                    }
                )
                mediaPlayer.setOnInfoListener { _, what, _ ->
                    when (what) {
                        MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                            onFirstFrameRendered.invoke()
                            // Only the rendering-start event is consumed; every other info code
                            // returns false.
                            return@setOnInfoListener true
                        }

                        else -> return@setOnInfoListener false
                    }
                }
                // Errors are passed on to onError; returning true marks them as handled, so
                // VideoView shows no error dialog and the completion listener is not invoked.
                mediaPlayer.setOnErrorListener { _, what, _ -> onError("VideoError: $what"); true }
                mediaPlayer.setOnCompletionListener {
                    trackPlayerFinish()
                    // MediaPlayer's start after completion plays again from the beginning, so
                    // looping reports Finished and then Playing for each pass.
                    if (loopPlayback) play()
                }
                // The player is assigned before the saved values are reapplied, so seekTo, setMute
                // and play reach it instead of only updating the fields.
                player = mediaPlayer
                seekTo(savedSeekPosition)
                setMute(savedIsMute)
                if (savedShouldPlay) play()
            }
            setVideoPath(filePath)
        } catch (@Suppress("UNUSED_VARIABLE") e: Throwable) {
            // After a setup failure player stays null, so queries return 0 and control calls only
            // update saved fields.
            onError("VideoError")
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun currentPosition() =
        try {
            // Returns 0 before preparation, after release, or if the player throws in its current
            // state.
            player?.currentPosition?.toLong() ?: 0L
        } catch (@Suppress("UNUSED_VARIABLE") e: Throwable) {
            0L
        }

    @Suppress("TooGenericExceptionCaught")
    fun duration() =
        try {
            player?.duration?.toLong() ?: 0L
        } catch (@Suppress("UNUSED_VARIABLE") e: Throwable) {
            0L
        }

    @Suppress("TooGenericExceptionCaught")
    fun play() {
        savedShouldPlay = true
        try {
            // Before preparation player is null and nothing starts, but Playing is still reported
            // and savedShouldPlay makes the prepared listener call play again.
            if (player?.isPlaying == false)
                player?.start()
            onPlayerStateChanged(VideoState.Playing)
            startProgressTracking()
        } catch (@Suppress("UNUSED_VARIABLE") e: Throwable) {
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun pause() {
        savedShouldPlay = false
        try {
            // Only a playing player is paused and reported, so a second pause or a pause before
            // preparation sends no Paused event.
            if (player?.isPlaying == true) {
                player?.pause()
                onPlayerStateChanged(VideoState.Paused(currentPosition()))
                stopProgressTracking()
            }
        } catch (@Suppress("UNUSED_VARIABLE") e: Throwable) {
        }
    }

    fun setMute(isMute: Boolean) {
        val vol = if (isMute) 0f else 1f
        savedIsMute = isMute
        player?.setVolume(vol, vol)
    }

    @Suppress("TooGenericExceptionCaught")
    override fun seekTo(position: Int) {
        try {
            // The position is saved first so that a seek made before preparation is applied by the
            // prepared listener.
            savedSeekPosition = position
            player?.seekTo(position)
        } catch (@Suppress("UNUSED_VARIABLE") e: Throwable) {
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun releasePlayer() {
        try {
            stopProgressTracking()
            stopPlayback()
            player?.release()
            player = null
        } catch (@Suppress("UNUSED_VARIABLE") e: Throwable) {
        }
    }

    private fun startProgressTracking() {
        // The old job is cancelled so repeated play calls keep a single polling loop; with no
        // onProgressChanged no job is created.
        playbackProgressJob?.cancel()
        playbackProgressJob = onProgressChanged?.let {
            scope.launch {
                // The loop ends only through cancellation, which takes effect at the delay in
                // trackPlayerProgress.
                while (true) {
                    trackPlayerProgress()
                }
            }
        }
    }

    private suspend fun trackPlayerProgress() {
        val currentPosition = currentPosition()
        // Progress is sent only while a player exists; without one the position read above is 0.
        player?.let {
            onProgressChanged?.invoke(
                PlaybackProgress(
                    currentPosition,
                    duration()
                )
            )
        }
        // Poll more often until playback has actually started
        delay(if (currentPosition > 0L) 500L else 200L)
    }

    private fun trackPlayerFinish() {
        player?.let {
            val duration = duration()
            // Position is set to the duration, e.g. PlaybackProgress(15000, 15000) for a 15000 ms
            // clip, even if the last poll read an earlier position.
            onProgressChanged?.invoke(PlaybackProgress(duration, duration))
            onPlayerStateChanged(VideoState.Finished)
        }
    }

    private fun stopProgressTracking() {
        playbackProgressJob?.cancel()
        playbackProgressJob = null
    }
}
