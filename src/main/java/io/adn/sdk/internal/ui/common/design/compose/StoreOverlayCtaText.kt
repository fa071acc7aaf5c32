/*
 * Draws the CTA label inside the overlay's pill Row, in the caller's text colour and the shared
 * UIConstants button text size.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import io.adn.sdk.internal.ui.utils.UIConstants

@Composable
internal fun RowScope.StoreOverlayCtaText(ctaText: String, ctaTextColor: Color) {
  Text(
    text = ctaText,
    color = ctaTextColor,
    fontSize = UIConstants.TEXT_BUTTON_TEXT_SIZE,
  )
}
