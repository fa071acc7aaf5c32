/*
 * Builds the playback progress bar as a lambda for a Box. The shown value animates toward
 * playbackProgress.percentage, reaching each new value over a 500 ms linear tween while playing.
 * When not playing it uses a zero-length tween, so it jumps straight there. The indicator treats
 * the value as a fraction from 0 to 1 and clamps anything outside that range.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.LayoutPosition
import io.adn.sdk.internal.ui.utils.toColor

/**
 * A full-width bar along the top or bottom edge. While playing, the bar eases across each
 * progress sample; when paused it stops where it is.
 */
@Composable
internal fun videoProgressBar(
    progressConfig: AdProgressConfig,
    isPlaying: Boolean,
    playbackProgress: PlaybackProgress,
): @Composable BoxScope.() -> Unit = {
    val progress by animateFloatAsState(
        targetValue = playbackProgress.percentage,
        animationSpec = if (isPlaying) tween(500, easing = LinearEasing) else tween(0),
        label = "",
    )
    val alignment = when (progressConfig.position) {
        // Only the vertical edge is taken from the position; left and right make no difference
        // because the bar fills the width.
        LayoutPosition.TopLeft, LayoutPosition.TopRight -> Alignment.TopStart
        // For example, BottomRight still starts at the left edge, since the bar spans the full
        // width.
        LayoutPosition.BottomLeft, LayoutPosition.BottomRight -> Alignment.BottomStart
    }
    LinearProgressIndicator(
        progress = { progress },
        modifier = Modifier.align(alignment).fillMaxWidth().height(4.dp),
        color = progressConfig.color.toColor(),
        trackColor = Color.White.copy(alpha = 0.3f),
    )
}
