/*
 * Wraps GenericIconButton as a two-state toggle that holds no state itself. It only reports the
 * requested state, and the caller must pass it back through isPlaying for the icon to change.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import io.adn.sdk.R

/**
 * Shows pause while playing and play otherwise; a tap asks for the other state.
 */
@Composable
internal fun PlayButton(
    isPlaying: Boolean,
    onPlayChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    size: DpSize,
    color: Color,
    @DrawableRes playIcon: Int = R.drawable.adn_ic_play,
    @DrawableRes pauseIcon: Int = R.drawable.adn_ic_pause,
    isVisible: Boolean = true,
) {
    Box(modifier = modifier) {
        // Keeps the default full clickable ratio, so a tap anywhere on the button toggles and the
        // empty outside-click handler is never reached.
        GenericIconButton(
            iconId = if (isPlaying) pauseIcon else playIcon,
            color = color,
            size = size,
            onClick = { onPlayChange(!isPlaying) },
            contentDescription = "Play/Pause",
            isVisible = isVisible,
        )
    }
}
