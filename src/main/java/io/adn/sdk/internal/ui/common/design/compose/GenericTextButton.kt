/*
 * Draws a rounded, translucent white pill that holds a one-line label and a trailing arrow, both
 * tinted with `color`, and lays a transparent overlay on top to split taps into two regions. The
 * overlay's inner box covers `fraction` of the pill, measured from its top-start corner, and sends
 * taps there to `onClick`. Taps on the rest of the pill reach the pill's own handler,
 * `onDecorClick`. Both handlers use `noRippleClickable`.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.noRippleClickable

/**
 * `fraction` defaults to 1f, so the main click covers the whole pill unless a caller narrows it.
 * `onDecorClick` defaults to doing nothing.
 */
@Composable
internal fun GenericTextButton(
    text: String,
    onClick: () -> Unit,
    onDecorClick: () -> Unit = { },
    enabled: Boolean = true,
    color: Color,
    height: Dp,
    fraction: Float = 1f,
) {
    // The pill gives the button its size, and the overlay matches it, so the main click never
    // reaches past the pill however wide the parent is.
    Box(modifier = Modifier.height(height).wrapContentWidth()) {
        // Pill-shaped visual part of the button
        Box(
            modifier = Modifier
                .wrapContentWidth().height(height)
                .background(Color.White.copy(alpha = 0.8f), RoundedCornerShape(height / 2))
                .border(1.dp, Color(0xFFDFE7EF), RoundedCornerShape(height / 2))
                .align(Alignment.CenterEnd)
                .noRippleClickable(onClick = onDecorClick),
        ) {
            // The row is as tall as the pill, so the label and icon sit on its vertical centre.
            // Its width, and so the pill's width, is the text plus 4dp of spacer, 16dp of icon and
            // 12dp of padding.
            Row(
                modifier = Modifier
                    .height(height)
                    .padding(start = 8.dp, end = 4.dp)
                    .align(Alignment.Center),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With `maxLines` of 1, a long label stays on one line and cannot grow taller than
                // the fixed `height`.
                Text(
                    text = text,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = color,
                    fontSize = UIConstants.TEXT_BUTTON_TEXT_SIZE,
                    maxLines = 1,
                )
                // The 4dp spacer keeps the arrow from touching the text.
                Spacer(Modifier.width(4.dp))
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.CenterVertically),
                    tint = color,
                )
            }
        }
        // Overlay that receives the main click over a fraction of the button area
        Box(modifier = Modifier.matchParentSize()) {
            // `fillMaxSize(fraction)` scales both width and height. For example, with a 120dp by
            // 40dp pill and `fraction` 0.5, the main click area is 60dp by 20dp in the top-start
            // corner.
            Box(
                modifier = Modifier
                    .fillMaxSize(fraction)
                    .noRippleClickable(enabled, onClick),
            )
        }
    }
}
