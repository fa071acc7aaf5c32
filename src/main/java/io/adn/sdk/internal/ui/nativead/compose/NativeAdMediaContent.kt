/*
 * Renders the media area of a native ad in Compose by dispatching the media view model to either a
 * video or an image layout. Each layout is a full-size clickable box that forwards taps to
 * onClicked and stacks an AdTrackingView over the media to report attach and detach events to the
 * view model. Video plays from a local file when one exists and otherwise streams from a URL.
 * Player callbacks are fed back into the view model, while a local flag drives the overlaid mute
 * and play buttons. Images load through Coil and report success or failure to their view model.
 */
package io.adn.sdk.internal.ui.nativead.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.AdTrackingView
import io.adn.sdk.internal.ui.common.design.compose.MuteButton
import io.adn.sdk.internal.ui.common.design.compose.PlayButton
import io.adn.sdk.internal.ui.common.design.compose.StreamingVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.VideoPlayer
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.message

@Composable
internal fun NativeAdMediaContent(
    viewModel: NativeMediaViewModel,
    onClicked: () -> Unit
) {
    // Any other NativeMediaViewModel subtype renders nothing.
    when (viewModel) {
        is NativeVideoMediaViewModel -> VideoContent(
            model = viewModel,
            onClicked = onClicked
        )

        is NativeImageMediaViewModel -> ImageContent(
            model = viewModel,
            onClicked = onClicked
        )

        else -> Unit
    }
}

/**
 * The view model state decides the source, playback, mute and seek position, and player events
 * flow back through the model's callbacks.
 */
@Composable
private fun VideoContent(model: NativeVideoMediaViewModel, onClicked: () -> Unit) {
    // collectAsState recomposes this function whenever uiState emits, so every player parameter
    // below follows the latest state.
    val state by model.uiState.collectAsState()
    // Playing status is kept as local UI state rather than in uiState. It is written both by
    // player state callbacks and by the play button, so the buttons update at once on a tap.
    // Because it is remembered, it survives recomposition but restarts at false when this content
    // re-enters composition.
    val isPlaying = remember { mutableStateOf(false) }

    val videoUrl = state.videoUrl
    val videoFilePath = state.filePath

    // The same uuid identifies both the streaming player and the tracking overlay.
    val trackingId = state.uuid

    // Children are stacked in order: player, then tracking overlay, then controls. The controls
    // are topmost, so they receive their own taps before the box's clickable does.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onClicked() }
    ) {
        // A local file takes precedence over the URL. For example, if filePath is set and videoUrl
        // is also present, the file player is used. If filePath is null and videoUrl is null or
        // blank, no player is drawn, but tracking and controls still are. Both players play only
        // when the ad is both visible and asked to play.
        if (videoFilePath != null) {
            // File ready -> Play from file
            VideoPlayer(
                modifier = Modifier.fillMaxSize(),
                filePath = videoFilePath,
                shouldPlay = state.isVisible && state.shouldPlay,
                seekToMillis = state.lastPosition,
                isMute = state.isMuted,
                showControls = true,
                isLooping = true,
                onFirstFrameRendered = { model.onVideoRendered() },
                onPlayerStateChanged = {
                    isPlaying.value = it is VideoState.Playing
                    model.onPlaybackStateChange(it)
                },
                onProgress = { model.onPlayerProgress(it) },
                onError = { model.onError(it) },
            )
        } else if (!videoUrl.isNullOrBlank()) {
            // No local file -> stream from the URL
            StreamingVideoPlayer(
                modifier = Modifier.fillMaxSize(),
                playerFactory = {
                    model.createStreamingVideoPlayer(
                        videoUrl = videoUrl,
                        onFirstFrameRendered = { model.onVideoRendered() },
                        onPlayerStateChanged = {
                            isPlaying.value = it is VideoState.Playing
                            model.onPlaybackStateChange(it)
                        },
                        onBufferingUpdate = { model.onPlayerBufferingUpdate(it) },
                        onProgressChanged = { model.onPlayerProgress(it) },
                        onError = { model.onError(it) },
                    )
                },
                uuid = trackingId,
                playAutomatically = state.isVisible && state.shouldPlay,
                seekToMillis = state.lastPosition,
                isMute = state.isMuted,
            )
        }

        // Start tracking video visibility
        AdTrackingView(
            trackingId = trackingId,
            modifier = Modifier.matchParentSize(),
            onViewAttached = { model.onViewAttached(it) },
            onViewDetached = { model.onViewDetached() }
        )

        // Mute/play control
        ControlButtons(
            visible = state.isVisible,
            isPlaying = isPlaying.value,
            isMuted = state.isMuted,
            onMuteToggle = { model.onMuteToggle(it) },
            onPlayToggle = {
                isPlaying.value = it
                model.onPlayToggle(it)
            },
            modifier = Modifier.align(Alignment.BottomStart)
        )
    }
}

@Composable
private fun ControlButtons(
    visible: Boolean,
    isPlaying: Boolean,
    isMuted: Boolean,
    onMuteToggle: (Boolean) -> Unit,
    onPlayToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The mute button appears only while the ad is visible and playing. For example, if
        // visible is true and isPlaying is false, only the play button shows.
        MuteButton(
            isEnabled = true,
            isVisible = visible && isPlaying,
            isMuted = isMuted,
            onMuteChange = onMuteToggle,
            size = UIConstants.NATIVE_ICON_BUTTON_SIZE,
            color = UIConstants.NATIVE_ICON_BUTTON_COLOR,
        )
        // Fixed gap between the two buttons.
        Spacer(Modifier.width(8.dp))
        // The play button shows whenever the ad is visible, reflecting and toggling the local
        // playing flag.
        PlayButton(
            isVisible = visible,
            isPlaying = isPlaying,
            onPlayChange = onPlayToggle,
            size = UIConstants.NATIVE_ICON_BUTTON_SIZE,
            color = UIConstants.NATIVE_ICON_BUTTON_COLOR,
        )
    }
}


/**
 * The image is loaded from state.data, and the same clickable-box and tracking-overlay pattern as
 * the video layout is used.
 */
@Composable
private fun ImageContent(model: NativeImageMediaViewModel, onClicked: () -> Unit) {
    val context = LocalContext.current
    val state by model.uiState.collectAsState()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onClicked() }
    ) {
        // The request is rebuilt from state.data on each recomposition of this box.
        val request = ImageRequest.Builder(context)
            .data(state.data)
            .build()
        // Crop fills the whole box and may cut the image's edges. Load errors are turned into a
        // message before being passed to the view model.
        AsyncImage(
            model = request,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            onSuccess = { model.onImageRendered() },
            onError = { error -> model.onError(error.message()) },
            contentScale = ContentScale.Crop
        )
        // The overlay matches the image's size, so the tracked area equals the visible media.
        AdTrackingView(
            trackingId = state.uuid,
            modifier = Modifier.matchParentSize(),
            onViewAttached = { model.onViewAttached(it) },
            onViewDetached = { model.onViewDetached() }
        )
    }
}
