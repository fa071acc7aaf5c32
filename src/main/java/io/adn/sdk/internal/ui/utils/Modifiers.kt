package io.adn.sdk.internal.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import io.adn.sdk.publisher.AdnClickElement

/**
 * A null indication draws no ripple or press effect.
 */
internal fun Modifier.noRippleClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, enabled = enabled, onClick = onClick)

/**
 * Takes every pointer event that reaches it, so nothing underneath gets a tap.
 */
internal fun noClickable(modifier: Modifier): Modifier =
    modifier.pointerInput(Unit) {
        awaitPointerEventScope {
            // The loop never ends by itself; it stops only when the pointer input is cancelled.
            while (true) awaitPointerEvent()
        }
    }

/**
 * The round translucent backdrop of the icon buttons.
 */
internal fun defaultButtonBackground(modifier: Modifier): Modifier =
    modifier.background(UIConstants.ICON_BUTTON_BACKGROUND_COLOR, CircleShape)

/**
 * A tap gives the element and its position in pixels within this element.
 */
internal fun Modifier.clickWithCoordinates(
    element: AdnClickElement,
    onClickAt: (AdnClickElement, Int, Int) -> Unit,
): Modifier = composed {
    // Keeps the newest callback without restarting the tap detector, which restarts only when
    // element changes.
    val currentOnClickAt by rememberUpdatedState(onClickAt)
    pointerInput(element) {
        // Offsets are truncated to whole pixels: 10.9 becomes 10.
        detectTapGestures { offset ->
            currentOnClickAt(element, offset.x.toInt(), offset.y.toInt())
        }
    }
}
