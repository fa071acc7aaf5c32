package io.adn.sdk.internal.domain.repository

/**
 * Service responsible for streaming video playback functionality.
 * 
 * This class abstracts the underlying video player implementation (e.g., ExoPlayer)
 * into a simple, centralized interface. It allows for controlled streaming of ads,
 * such as reward-based videos, without being tightly coupled to a specific player
 * library or UI framework.
 * 
 */
internal interface StreamingVideoPlayer {

    /**
     * Gets the current playback position in milliseconds.
     * @return The current playback position.
     */
    fun getCurrentPosition(): Long

    /**
     * Starts or resumes video playback.
     */
    fun play()
    /**
     * Keeps the current position, so a later play() resumes from it.
     */
    fun pause()

    /**
     * Controls the audio mute state.
     * @param isMute true to mute the audio, false to unmute it.
     */
    fun setMute(isMute: Boolean)

    /**
     * The position is in milliseconds, the same unit that getCurrentPosition returns.
     */
    fun seekTo(positionMillis: Long)

    /**
     * Releases all resources used by the video player.
     * After calling this, a new player instance must be created.
     */
    fun release()

    /**
     * Returns the video player view for display.
     * @return The view rendering the video player.
     */
    fun getPlayerView(): Any
}
