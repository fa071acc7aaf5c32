/*
 * Adds video handling on top of a shared scene view model, to which every FullscreenSceneViewModel
 * call is delegated. Player callbacks send progress and mute changes to the optional video
 * tracker, buffering positions to the show diagnostic, and the end of playback to an automatic
 * close. The UI reads uiState, a read-only view of the flow passed in.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayer
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayerFactory
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class FullscreenVideoSceneViewModel(
    private val videoScene: FullscreenAdScene.Video,
    private val streamingVideoPlayerFactory: StreamingVideoPlayerFactory,
    private val videoTracker: AdVideoTracker?,
    private val delegate: FullscreenSceneViewModel,
    sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Video>,
) : FullscreenSceneViewModel by delegate {

    val uiState = sceneUiState.asStateFlow()

    fun onPlayerProgress(progress: PlaybackProgress) {
        videoTracker?.trackProgress(progress)
    }

    fun onPlaybackStateChange(state: VideoState) {
        // When playback reaches Finished, the scene is closed with autoClose true only if
        // canAutoClose holds; otherwise it stays open.
        if (state == VideoState.Finished && canAutoClose) {
            onClose(true)
        }
    }

    fun onPlayerBufferingUpdate(positionSec: Double) {
        updateBufferingPosition(positionSec)
    }

    /**
     * Any earlier click that set isAdClicked allows auto-close even when the config disables it.
     */
    private val canAutoClose: Boolean
        get() = isAdClicked || videoScene.config.autoCloseEnabled

    fun onMuteToggle(isMuted: Boolean) {
        videoTracker?.trackMuteState(isMuted)
    }

    fun createStreamingVideoPlayer(
        videoUrl: String,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onProgressChanged: ((PlaybackProgress) -> Unit)?,
        onError: (String) -> Unit,
    ): StreamingVideoPlayer {
        // Players made here never loop and never zoom; the caller wires each callback.
        return streamingVideoPlayerFactory.create(
            videoUrl = videoUrl,
            loopPlayback = false,
            enableZoomMode = false,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onBufferingUpdate = onBufferingUpdate,
            onProgressChanged = onProgressChanged,
            onError = onError,
        )
    }
}
