package io.adn.sdk.internal.ui.common.design.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import io.adn.sdk.internal.ui.utils.defaultButtonBackground
import io.adn.sdk.internal.ui.utils.noRippleClickable

/**
 * A round icon button. Only the centred [clickableRatio] share of it calls [onClick] (and only
 * while enabled); a tap on the rest of it calls [onOutsideClick]. An invisible button draws and
 * takes nothing.
 */
@Composable
internal fun GenericIconButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconId: Int,
    color: Color,
    size: DpSize,
    enabled: Boolean = true,
    clickableRatio: Float = 1f,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit = {},
    contentDescription: String? = null,
    isVisible: Boolean = true,
) {
    // Returns before any layout, so an invisible button takes no space and no taps.
    if (!isVisible) return
    // The outer box receives taps that miss the inner clickable area.
    Box(
        modifier = defaultButtonBackground(modifier.size(size)).noRippleClickable(onClick = onOutsideClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(iconId),
            contentDescription = contentDescription,
            tint = color,
            modifier = Modifier.fillMaxSize().padding(4.dp),
        )
        // Placed last so it lies on top. With ratio 0.6 on a 40.dp button, the centred 24.dp
        // square calls onClick.
        Box(modifier = Modifier.fillMaxSize(clickableRatio).noRippleClickable(enabled, onClick))
    }
}
