/*
 * Builds the call-to-action button as a lambda that runs inside a Box, so the caller decides where
 * and when it appears. Its height is twice the configured size, in dp, and that height also sets
 * the pill's corner radius and the icon size; the config supplies position, colours and text.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.fullscreen.model.icon
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.noRippleClickable
import io.adn.sdk.internal.ui.utils.toAlignment
import io.adn.sdk.internal.ui.utils.toColor

/**
 * The call-to-action pill, placed and coloured by its config; the promoted app's icon, when there
 * is one, leads the text. Returns a BoxScope lambda, like the other overlay buttons.
 */
@Composable
internal fun ctaButton(
    ctaButtonConfig: AdCtaConfig,
    promotedApp: PromotedAppUiState?,
    onClick: () -> Unit,
): @Composable BoxScope.() -> Unit = {
    val height = (ctaButtonConfig.size * 2).dp
    Row(
        modifier = Modifier
            .align(ctaButtonConfig.position.toAlignment())
            .padding(UIConstants.ICON_BUTTON_PADDING)
            .height(height)
            .background(ctaButtonConfig.color.toColor(), RoundedCornerShape(height / 2))
            .noRippleClickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is 12 dp shorter than the pill. For example, size 20 gives a 40 dp pill with 20
        // dp corners and a 28 dp icon. With no promoted app or no icon, only the text is shown.
        promotedApp?.icon()?.let { icon ->
            AsyncImage(
                model = icon,
                contentDescription = null,
                modifier = Modifier.size(height - 12.dp).clip(RoundedCornerShape(6.dp)),
            )
        }
        // Both the text and its colour come from the config; the colour value is converted with
        // toColor.
        StoreOverlayCtaText(ctaText = ctaButtonConfig.text, ctaTextColor = ctaButtonConfig.textColor.toColor())
    }
}
