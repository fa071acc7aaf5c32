/*
 * Fixed dimensions and colours read by the ad UI code, such as the button modifiers.
 */
package io.adn.sdk.internal.ui.utils

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sizes and colours shared by the ad screens.
 */
internal object UIConstants {
    val ICON_BUTTON_PADDING = 12.dp
    val ICON_BUTTON_COLOR_DISABLED = Color(0xFF9E9E9E)
    /**
     * Black at 30% opacity; defaultButtonBackground paints it as a circle.
     */
    val ICON_BUTTON_BACKGROUND_COLOR = Color.Black.copy(alpha = 0.3f)
    val COUNTDOWN_PROGRESS_COLOR = Color.White
    val COUNTDOWN_STROKE_SIZE = 3.dp
    val STORE_PADDING = PaddingValues(horizontal = 16.dp, vertical = 24.dp)
    val TEXT_BUTTON_TEXT_SIZE = 14.sp
    val SCREEN_BACKGROUND_COLOR = Color.Black
    /**
     * A 32 dp square, the same as 32.toDpSize() would give.
     */
    val NATIVE_ICON_BUTTON_SIZE = DpSize(32.dp, 32.dp)
    val NATIVE_ICON_BUTTON_COLOR = Color.White
}
