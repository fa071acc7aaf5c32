package io.adn.sdk.internal.ui.common.design.compose

import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.view.SimplifiedVideoView
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle

/**
 * Shows a SimplifiedVideoView in Compose and drives it from state: keyed effects push seek, mute
 * and play changes, and lifecycle events pause, restore or release it.
 */
@Composable
internal fun VideoPlayer(
    modifier: Modifier = Modifier,
    filePath: String,
    shouldPlay: Boolean,
    seekToMillis: Long,
    isMute: Boolean,
    isLooping: Boolean = false,
    showControls: Boolean = false,
    onFirstFrameRendered: () -> Unit,
    onPlayerStateChanged: (VideoState) -> Unit,
    onProgress: ((PlaybackProgress) -> Unit)? = null,
    onError: (String) -> Unit
) {
    val context = LocalContext.current

    // Without keys, the view is built once, so filePath, isLooping and the callbacks are read only
    // on first composition.
    val videoView = remember {
        SimplifiedVideoView(
            context = context,
            filePath = filePath,
            loopPlayback = isLooping,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onProgressChanged = onProgress,
            onError = onError
        ).apply {
            // 부모 크기에 맞게 채움
            layoutParams = FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    // Runs on first composition and again only when seekToMillis changes, so passing the same
    // value again does not re-seek.
    LaunchedEffect(seekToMillis) {
        // toInt keeps the low 32 bits, so values above Int.MAX_VALUE (about 24.8 days) wrap
        // around.
        videoView.seekTo(seekToMillis.toInt())
    }

    LaunchedEffect(isMute) {
        videoView.setMute(isMute)
    }

    // shouldPlay 변경 시 재생/일시정지 제어
    LaunchedEffect(shouldPlay) {
        // Also runs on first composition, so the first shouldPlay value decides whether playback
        // starts.
        if (shouldPlay) {
            videoView.play()
        } else {
            videoView.pause()
        }
    }

    // Lifecycle 이벤트 처리
    ObserveLifecycle(
        onResume = {
            // shouldPlay 상태에 따라 재생 상태를 복원
            if (shouldPlay) {
                // Resume restores the requested state after onPause has paused the view.
                videoView.play()
            } else {
                videoView.pause()
            }
        },
        onPause = {
            // 백그라운드로 전환 시 일시정지
            videoView.pause()
        },
        onDestroy = {
            // 종료 시 완전히 정리
            videoView.pause()
            videoView.releasePlayer()
        }
    )

    // The factory hands over the remembered instance, so the effects and lifecycle handlers act on
    // the view being shown.
    AndroidView(
        factory = { videoView },
        modifier = modifier
    )
}
