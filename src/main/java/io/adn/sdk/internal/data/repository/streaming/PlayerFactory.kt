package io.adn.sdk.internal.data.repository.streaming

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator

/**
 * Factory for creating ExoPlayer instances.
 *
 * Configures the player with MediaSourceFactory, buffering strategy, and audio attributes.
 *
 * @property context Application context for player initialization
 * @property cacheDataSourceFactory Cache-aware data source factory
 */
internal class PlayerFactory(
    private val context: Context,
    private val cacheDataSourceFactory: PlayerCacheDataSourceFactory,
) {
    /**
     * Configured buffering strategy for smooth playback.
     *
     * - minBufferMs: Minimum buffer to maintain
     * - maxBufferMs: Maximum buffer capacity
     * - bufferForPlaybackMs: Buffer needed to start playback
     * - bufferForPlaybackAfterRebufferMs: Buffer needed after rebuffer
     * - targetBufferBytes: Target buffer size in bytes
     * - priorityTimeOverSizeThresholds: Prioritize time-based buffering
     */
    private val mediaLoadControl: LoadControl by lazy {
        // With time prioritized over size, the 2 MB byte target does not stop loading before the
        // 2000 ms minimum buffer is reached.
        DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
            .setBufferDurationsMs(
                MIN_BUFFER_MS,
                MAX_BUFFER_MS,
                BUFFER_FOR_PLAYBACK_MS,
                BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
            )
            .setTargetBufferBytes(TARGET_BUFFER_BYTES)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    /**
     * Audio attributes for playback.
     *
     * - usage: Media content
     * - contentType: Movies and TV content
     */
    private val mediaAudioAttributes by lazy {
        AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
    }

    /**
     * Create a new prepared ExoPlayer instance for [videoUrl].
     *
     * @param videoUrl URL of the video to play
     * @param loopPlayback Whether to repeat the current item
     * @param autoPlay Whether playback starts as soon as the player is ready
     * @return Configured and prepared ExoPlayer instance
     */
    fun create(videoUrl: String, loopPlayback : Boolean, autoPlay: Boolean = true): ExoPlayer =
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(ProgressiveMediaSource.Factory(cacheDataSourceFactory.create()))
            .setLoadControl(mediaLoadControl)
            .build()
            .apply {
                // False means the player does not manage audio focus itself.
                setAudioAttributes(mediaAudioAttributes, false)
                setMediaItem(MediaItem.fromUri(videoUrl))
                // REPEAT_MODE_ONE loops the single item, so the ENDED state is not reached while
                // looping.
                repeatMode = if (loopPlayback) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
                playWhenReady = autoPlay
                // prepare starts loading right away, so buffering begins before any view is
                // attached.
                prepare()
            }
}

/**
 * Minimum buffer duration to maintain (milliseconds).
 */
private const val MIN_BUFFER_MS = 2000

/**
 * Maximum buffer duration (milliseconds).
 * Upper limit on prefetched content.
 */
private const val MAX_BUFFER_MS = 5000

/**
 * Buffer required before starting playback (milliseconds).
 */
private const val BUFFER_FOR_PLAYBACK_MS = 500

/**
 * Buffer required after a rebuffer event (milliseconds).
 */
private const val BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 1000

/**
 * Target buffer size in bytes (~2MB).
 */
private const val TARGET_BUFFER_BYTES = 2 * 1024 * 1024
