/*
 * Shows a local video file in Compose by hosting a StyledPlayerView that renders a
 * SimplifiedExoPlayer. The player and its view are built once, on first composition. Keyed effects
 * then push seek, mute and play or pause changes into it. Lifecycle callbacks and leaving the
 * composition both release the player.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.view.SimplifiedExoPlayer
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle

@Composable
internal fun ExoVideoPlayer(
    modifier: Modifier = Modifier,
    filePath: String,
    playAutomatically: Boolean,
    seekToMillis: Long,
    isMute: Boolean,
    looping: Boolean = false,
    zoomToFill: Boolean = false,
    onFirstFrameRendered: () -> Unit,
    onPlayerStateChanged: (VideoState) -> Unit,
    onPlaybackProgress: ((PlaybackProgress) -> Unit)? = null,
    onError: (String) -> Unit,
) {
    val context = LocalContext.current
    // remember has no keys, so filePath, looping and the callbacks are taken from the first
    // composition only, and later changes to them are ignored.
    val player =
        remember {
            SimplifiedExoPlayer(
                context = context,
                filePath = filePath,
                loopPlayback = looping,
                onFirstFrameRendered = onFirstFrameRendered,
                onPlayerStateChanged = onPlayerStateChanged,
                onProgressChanged = onPlaybackProgress,
                onError = onError,
            )
        }

    // The player view is created once and kept across recompositions
    val view =
        remember {
            StyledPlayerView(context).apply {
                useController = false
                this.player = player.player()
                // Fixed when the view is created: true crops the video to fill the view, false
                // fits the whole frame and may letterbox.
                resizeMode =
                    if (zoomToFill) {
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    } else {
                        AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }
            }
        }
    // A value of 0 or less never seeks. Passing the same value again does not re-seek, because the
    // effect only reruns when its key changes.
    LaunchedEffect(seekToMillis) { if (seekToMillis > 0) player.seekTo(seekToMillis) }
    LaunchedEffect(isMute) { player.setMute(isMute) }
    // Also runs on first composition, so the initial flag decides whether playback starts.
    LaunchedEffect(playAutomatically) { if (playAutomatically) player.play() else player.pause() }
    // On resume the current playAutomatically value applies again, so a paused screen only
    // restarts when the flag is true.
    ObserveLifecycle(
        onResume = { if (playAutomatically) player.play() else player.pause() },
        onPause = { player.pause() },
        onStop = { player.releasePlayer() },
    )
    // Leaving the composition while the screen stays started, e.g. when the next scene replaces
    // this one, releases the player too.
    DisposableEffect(player) { onDispose { player.releasePlayer() } }

    // The factory hands back the remembered view, so the same view stays bound to the player.
    AndroidView(
        factory = { view },
        modifier = modifier.fillMaxSize(),
    )
}
