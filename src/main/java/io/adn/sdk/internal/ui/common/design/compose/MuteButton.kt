/*
 * Builds the mute toggle for ad overlays. muteButton reads position, size and color from an
 * AdMuteConfig, aligns and pads the button inside the parent Box, and hands off to MuteButton.
 * MuteButton chooses the icon from the current mute state and reports the flipped state through
 * onMuteChange.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.toAlignment
import io.adn.sdk.internal.ui.utils.toColor
import io.adn.sdk.internal.ui.utils.toDpSize

/**
 * Returns a lambda rather than drawing, so the caller must invoke it inside a Box: Modifier.align
 * is a BoxScope extension, which is why the alignment is built inside the lambda.
 */
@Composable
fun muteButton(config: AdMuteConfig, isEnabled: Boolean, isMuted: Boolean, onMuteChange: (Boolean) -> Unit): @Composable BoxScope.() -> Unit = {
    val modifier = Modifier.align(config.position.toAlignment()).padding(UIConstants.ICON_BUTTON_PADDING)
    MuteButton(isEnabled = isEnabled, isMuted = isMuted, onMuteChange = onMuteChange, modifier = modifier, size = config.size.toDpSize(), color = config.color.toColor())
}

@Composable
fun MuteButton(
    isEnabled: Boolean,
    isMuted: Boolean,
    onMuteChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    size: DpSize,
    color: Color,
    @DrawableRes mutedIcon: Int = R.drawable.adn_ic_volume_off,
    @DrawableRes unmutedIcon: Int = R.drawable.adn_ic_volume_up,
    isVisible: Boolean = true
) {
    Box(modifier = modifier) {
        // Holds no state, so the caller must feed the new isMuted back for the icon to change. For
        // example, a click with isMuted=true calls onMuteChange(false), and a click with
        // isEnabled=false calls nothing.
        GenericIconButton(
            iconId = if (isMuted) mutedIcon else unmutedIcon,
            onClick = {
                if (isEnabled) onMuteChange(!isMuted)
            },
            contentDescription = "Mute/Unmute",
            color = color,
            size = size,
            isVisible = isVisible
        )
    }
}
