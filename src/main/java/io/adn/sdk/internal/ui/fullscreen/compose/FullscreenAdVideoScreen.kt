/*
 * Plays a fullscreen video ad and stacks its controls on top, all driven by the view model's UI
 * state. When a local file path is present, a file-backed player shows the video. Otherwise, a
 * streaming player built by the view model plays the URL. If neither is present, no video is
 * drawn. Callbacks from either player update local state (the playing flag and the progress) and
 * also notify the view model. That local state then drives the overlay controls. Children draw in
 * declaration order inside one Box, so later overlays sit above the click-capture layer.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.ExoVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.StreamingVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.closeButton
import io.adn.sdk.internal.ui.common.design.compose.ctaButton
import io.adn.sdk.internal.ui.common.design.compose.muteButton
import io.adn.sdk.internal.ui.common.design.compose.privacyButton
import io.adn.sdk.internal.ui.common.design.compose.storeOverlay
import io.adn.sdk.internal.ui.common.design.compose.videoProgressBar
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.UserInteractionType
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun FullscreenAdVideoScreen(
    viewModel: FullscreenVideoSceneViewModel,
    playWhenReady: Boolean,
    modifier: Modifier = Modifier
) {
    // collectAsState recomposes the screen on each new state, so every derived value below is
    // re-read on every recomposition.
    val uiState by viewModel.uiState.collectAsState()
    val config = uiState.config
    val promotedAppUiState = uiState.promotedAppUiState
    val filePath = uiState.filePath
    val videoUrl = uiState.videoUrl

    var isPlaying by remember { mutableStateOf(false) }
    // The value is seeded from uiState.isMute only on first composition. After that, only the mute
    // button's callback writes it, and each write recomposes the player with the new isMute.
    var isMuted by remember { mutableStateOf(uiState.isMute) }
    // This stays null until the first progress callback, which keeps the progress bar hidden until
    // playback reports progress.
    var playbackProgress by remember { mutableStateOf<PlaybackProgress?>(null) }

    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The composable call returns Unit, so the let result is non-null whenever filePath is
        // set. The streaming branch is therefore reached only when filePath is null.
        filePath?.let {
            ExoVideoPlayer(
                modifier = Modifier.matchParentSize(),
                filePath = it,
                playAutomatically = playWhenReady,
                seekToMillis = 0L,
                isMute = isMuted,
                onFirstFrameRendered = { viewModel.onDisplayed() },
                onPlayerStateChanged = {
                    isPlaying = it == VideoState.Playing
                    viewModel.onPlaybackStateChange(it)
                },
                onPlaybackProgress = {
                    playbackProgress = it
                    viewModel.onPlayerProgress(it)
                },
                onError = {
                    viewModel.onError(it)
                }
            )
        } ?: videoUrl?.let {
            // The factory wires the same callbacks as the file player, so both playback paths
            // update isPlaying, playbackProgress and the view model identically.
            StreamingVideoPlayer(
                modifier = Modifier.matchParentSize(),
                playerFactory = {
                    viewModel.createStreamingVideoPlayer(
                        onProgressChanged = { playbackProgress = it; viewModel.onPlayerProgress(it) },
                        onPlayerStateChanged = { isPlaying = it == VideoState.Playing; viewModel.onPlaybackStateChange(it) },
                        onFirstFrameRendered = { viewModel.onDisplayed() },
                        onBufferingUpdate = { viewModel.onPlayerBufferingUpdate(it) },
                        videoUrl = videoUrl,
                        onError = { viewModel.onError(it) }
                    )
                },
                uuid = uiState.uuid,
                playAutomatically = playWhenReady,
                seekToMillis = 0L,
                isMute = isMuted,
            )
        }

        // Capture a click on the ad
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickWithCoordinates(
                    element = AdnClickElement.MainMedia
                ) { adnClickElement, clickX, clickY ->
                    viewModel.trackUserInteraction(UserInteractionType.Touch)
                    // Every touch is tracked as an interaction, but it only triggers a
                    // click-through when redirection is enabled in the state read at the latest
                    // recomposition.
                    if (uiState.isRedirectionEnabled) {
                        viewModel.onClickThrough(
                            element = adnClickElement,
                            clickPosition = ClickPosition(x = clickX, y = clickY),
                            isUserInitiated = true
                        )
                    }
                }
        )

        if (config.muteConfig.enabled) {
            // Each control builder returns a function that is invoked with this BoxScope, which
            // places the control inside this Box.
            muteButton(config.muteConfig, isPlaying, isMuted) {
                isMuted = it
                viewModel.onMuteToggle(it)
            }.invoke(this)
        }

        // CTA Button
        if (config.ctaConfig.enabled) {
            // Unlike the main-media click, this click-through passes no click position.
            ctaButton(config.ctaConfig, promotedAppUiState) {
                viewModel.onClickThrough(AdnClickElement.Cta)
            }.invoke(this)
        }

        // Progress bar
        playbackProgress?.let {
            // The bar needs both a reported progress and an enabled progress config.
            if (config.progressConfig.enabled) {
                videoProgressBar(
                    progressConfig = config.progressConfig,
                    isPlaying = isPlaying,
                    playbackProgress = it
                ).invoke(this)
            }
        }

        if (config.privacyConfig.enabled) {
            privacyButton(config.privacyConfig) {
                viewModel.onPrivacyPolicyClicked()
            }.invoke(this)
        }

        // Store Overlay
        if (config.storeConfig.enabled && promotedAppUiState != null) {
            // The store overlay also requires promoted app data, because that data supplies the
            // overlay's content.
            storeOverlay(
                delayBeforeDisplay = config.storeConfig.delay,
                isDismissable = config.storeConfig.dismissable,
                onCtaClick = { viewModel.onClickThrough(AdnClickElement.StoreOverlay) },
                promotedApp = promotedAppUiState,
                ctaConfig = config.ctaConfig
            ).invoke(this)
        }

        // The close button is always composed, with no enabled check here. A press calls
        // onClose(false), while a click outside it counts as a Close click-through.
        closeButton(
            uiState.effectiveCloseConfig,
            onClick = { viewModel.onClose(false) },
            iconId = uiState.effectiveCloseIcon,
            onOutsideClick = { viewModel.onClickThrough(AdnClickElement.Close) },
            closeButtonText = uiState.closeButtonText
        ).invoke(this)
    }
}
