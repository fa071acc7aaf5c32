package io.adn.sdk.internal.ui.nativead.state

/**
 * The native video's state: the video plays from filePath when the file is stored, else streams
 * from videoUrl; it plays while visible and shouldPlay (the play button).
 */
internal data class NativeAdVideoUiState(
    val videoUrl: String?,
    val filePath: String?,
    val uuid: String,
    val isVisible: Boolean = false,
    val isPlaying: Boolean = false,
    val isMuted: Boolean = false,
    val shouldPlay: Boolean = true,
    val lastPosition: Long = 0L,
)
