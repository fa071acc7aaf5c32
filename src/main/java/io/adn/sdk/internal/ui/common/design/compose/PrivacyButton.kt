/*
 * Builds the privacy info button for ad overlays. privacyButton reads position, size and color
 * from an AdPrivacyConfig, aligns and pads the button inside the parent Box, and hands off to
 * PrivacyButton. PrivacyButton draws a fixed info icon and forwards clicks without change.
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
import io.adn.sdk.internal.domain.model.ad.AdPrivacyConfig
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.toAlignment
import io.adn.sdk.internal.ui.utils.toColor
import io.adn.sdk.internal.ui.utils.toDpSize

/**
 * As with muteButton, the result is a BoxScope lambda and must be invoked within a Box for the
 * alignment to take effect.
 */
@Composable
fun privacyButton(config: AdPrivacyConfig, onClick: () -> Unit): @Composable BoxScope.() -> Unit = {
    val modifier = Modifier.align(config.position.toAlignment()).padding(UIConstants.ICON_BUTTON_PADDING)
    PrivacyButton(onClick = onClick, size = config.size.toDpSize(), color = config.color.toColor(), modifier = modifier)

}

/**
 * Unlike MuteButton, modifier has no default and there is no enabled or visibility flag, so clicks
 * are never filtered here.
 */
@Composable
fun PrivacyButton(
    modifier: Modifier,
    onClick: () -> Unit,
    size: DpSize,
    color: Color,
    @DrawableRes icon: Int = R.drawable.adn_ic_info
) {
    Box(modifier = modifier) {
        GenericIconButton(
            iconId = icon,
            color = color,
            size = size,
            contentDescription = "privacy",
            onClick = { onClick() }
        )
    }
}
