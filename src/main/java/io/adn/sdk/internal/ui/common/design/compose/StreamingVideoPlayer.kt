package io.adn.sdk.internal.ui.common.design.compose

import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayer
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle

@Composable
internal fun StreamingVideoPlayer(
    modifier: Modifier = Modifier,
    playerFactory: () -> StreamingVideoPlayer,
    uuid: String,
    playAutomatically: Boolean,
    seekToMillis: Long,
    isMute: Boolean,
) {
    // A new player is created only when uuid changes; other parameter changes reuse the same
    // instance, so the effects below drive it rather than recreating it.
    val player = remember(uuid) { playerFactory() }
    // The replaced player, or the last one when this leaves the composition, is released at once.
    DisposableEffect(player) { onDispose { player.release() } }

    val playerView = remember(player) { player.getPlayerView() as View }

    // Zero or negative values never seek, so the player keeps its current position.
    LaunchedEffect(player, seekToMillis) {
        if (seekToMillis > 0)
            player.seekTo(seekToMillis)
    }

    LaunchedEffect(player, isMute) {
        player.setMute(isMute)
    }

    LaunchedEffect(player, playAutomatically) {
        if (playAutomatically)
            player.play()
        else
            player.pause()
    }

    // On resume, playback follows playAutomatically again, since onPause always pauses regardless
    // of it.
    ObserveLifecycle(
        {
            if (playAutomatically)
                player.play()
            else
                player.pause()
        },
        onPause = {
            player.pause()
        },
        onDestroy = {
            player.release()
        },
    )

    // The factory returns the remembered view, so recomposition never attaches a second view for
    // the same player; a new player's view replaces the old one.
    key(playerView) {
        AndroidView(
            factory = { playerView },
            modifier = modifier.fillMaxSize(),
        )
    }
}
