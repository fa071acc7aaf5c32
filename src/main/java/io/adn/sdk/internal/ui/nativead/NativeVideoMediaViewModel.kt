/*
 * Extends the media base for video: player callbacks drive a UI state flow, the video tracker and
 * the video measurement controller. Rendering becomes Success through onVideoRendered, or through
 * the first progress above zero, which also triggers the one-time displayed notification and
 * impression. The UI counts the view as visible only above 50%, while diagnostic reporting keeps
 * the base class's 1% threshold. Mute and play toggles update the UI state and report to both
 * trackers. createStreamingVideoPlayer builds a looping player wired to whatever callbacks the
 * caller passes.
 */
package io.adn.sdk.internal.ui.nativead

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayer
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayerFactory
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.ui.nativead.mapper.mapToNativeAdVideoUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdVideoUiState
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class NativeVideoMediaViewModel(
    val asset: NativeAdAsset.Media.Video,
    val streamingVideoPlayerFactory: StreamingVideoPlayerFactory,
    private val videoTracker: AdVideoTracker,
    private val adMeasurementController: VideoAdMeasurementController,
    diagnosticReporter: DiagnosticReporter,
    visibilityTracker: ViewVisibilityTracker = ViewVisibilityTracker(),
) : NativeMediaViewModel(asset, visibilityTracker, adMeasurementController, diagnosticReporter) {

    /**
     * Seeded from the asset; all later changes use update, which applies each change atomically
     * against the current value.
     */
    private val _uiState = MutableStateFlow(asset.mapToNativeAdVideoUiState())
    val uiState: StateFlow<NativeAdVideoUiState> = _uiState.asStateFlow()

    /**
     * Two thresholds apply here: at 0.3, for example, the diagnostic report treats the view as
     * visible, but the UI state has isVisible false.
     */
    override fun onViewVisibilityChanged(visiblePercent: Float) {
        super.onViewVisibilityChanged(visiblePercent)
        _uiState.update { state ->
            state.copy(
                isVisible = visiblePercent > 0.5f,
            )
        }
    }

    /**
     * Clears isPlaying and isVisible without querying the player, after the base class has stopped
     * tracking and reported the view as hidden.
     */
    override fun onViewDetached() {
        super.onViewDetached()
        _uiState.update { state ->
            state.copy(
                isPlaying = false,
                isVisible = false,
            )
        }
    }

    /**
     * Sets Success but does not notify; the displayed notification waits for the next progress
     * update above zero.
     */
    fun onVideoRendered() {
        renderingState = RenderingState.Success
    }

    /**
     * The base implementation is empty, so only the measurement click is recorded.
     */
    override fun onClicked() {
        super.onClicked()
        adMeasurementController.trackAdClick()
    }

    fun onMuteToggle(isMuted: Boolean) {
        updateUiState { copy(isMuted = isMuted) }
        videoTracker.trackMuteState(isMuted)
        adMeasurementController.trackMute(isMuted)
    }

    fun onPlayToggle(shouldPlay: Boolean) {
        updateUiState { copy(shouldPlay = shouldPlay) }
        videoTracker.trackPlaybackState(shouldPlay)
        adMeasurementController.trackPlaybackStateChange(shouldPlay)
    }

    /**
     * These are two separate updates, so collectors can see the new lastPosition before isPlaying
     * turns false; any state other than Playing sets isPlaying to false.
     */
    fun onPlaybackStateChange(state: VideoState) {
        if (state is VideoState.Paused) {
            updateUiState { copy(lastPosition = state.lastPosition) }
        }

        updateUiState { copy(isPlaying = state is VideoState.Playing) }
    }

    fun onPlayerProgress(progress: PlaybackProgress) {
        // A progress of zero is only forwarded to the trackers; the first value above zero marks
        // Success, and later calls are stopped by the base class's once-only flag.
        if (progress.percentage > 0f) {
            renderingState = RenderingState.Success
            notifyMediaDisplayed()
        }
        videoTracker.trackProgress(progress)
        adMeasurementController.trackPlaybackProgress(progress)
    }

    fun onPlayerBufferingUpdate(positionSec: Double) {
        // Writes into the diagnostic event that the base class resets at the start of each visible
        // period.
        diagnosticAdShow.updateBufferingPosition(positionSec)
    }

    /**
     * Playback always loops and zoom is off; the callbacks are passed through unchanged, because
     * this method does not connect them to this view model's handlers.
     */
    fun createStreamingVideoPlayer(
        videoUrl: String,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onError: (String) -> Unit,
    ): StreamingVideoPlayer {
        return streamingVideoPlayerFactory.create(
            videoUrl = videoUrl,
            loopPlayback = true,
            enableZoomMode = false,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onBufferingUpdate = onBufferingUpdate,
            onProgressChanged = onProgressChanged,
            onError = onError,
        )
    }

    /**
     * The receiver lambda lets callers write copy(...) directly against the current state.
     */
    private fun updateUiState(update: NativeAdVideoUiState.() -> NativeAdVideoUiState) {
        _uiState.update { it.update() }
    }
}
