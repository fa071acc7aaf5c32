package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.fullscreen.model.icon
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.toColor

import kotlin.math.roundToInt

/**
 * Store overlay banner shown on top of the ad content.
 *
 * @param delayBeforeDisplay Delay to wait before showing the overlay.
 * @param isDismissable Whether the user can dismiss the overlay.
 * @param onCtaClick CTA button callback.
 * @param onDismiss Dismiss callback.
 * @param alignment Alignment of the overlay within the box.
 * @param padding Outer padding around the banner.
 * @param promotedApp The app being promoted.
 * @param ctaConfig Style configuration for the CTA button.
 */
@Composable
fun storeOverlay(
  delayBeforeDisplay: Double = 1.0,
  isDismissable: Boolean = true,
  onCtaClick: () -> Unit,
  onDismiss: () -> Unit = {},
  alignment: Alignment = Alignment.BottomCenter,
  padding: PaddingValues = UIConstants.STORE_PADDING,
  promotedApp: PromotedAppUiState,
  ctaConfig: AdCtaConfig,
): @Composable BoxScope.() -> Unit = {
      storeOverlay(
        delayBeforeDisplay = delayBeforeDisplay,
        isDismissable = isDismissable,
        onCtaClick = onCtaClick,
        onDismiss = onDismiss,
        alignment = alignment,
        padding = padding,
        name = promotedApp.name,
        icon = promotedApp.icon(),
        description = promotedApp.description,
        ctaText = ctaConfig.text,
        ctaColor = ctaConfig.color.toColor(),
        ctaTextColor = ctaConfig.textColor.toColor(),
      )(this)
    }

/**
 * Returns a BoxScope lambda rather than drawing directly, so the caller places it inside its own
 * Box and alignment applies there.
 */
@Composable
fun storeOverlay(
  delayBeforeDisplay: Double = 1.0,
  isDismissable: Boolean = true,
  onCtaClick: () -> Unit,
  onDismiss: () -> Unit = {},
  alignment: Alignment = Alignment.BottomCenter,
  padding: PaddingValues = UIConstants.STORE_PADDING,
  name: String?,
  icon: String?,
  description: String?,
  ctaText: String,
  ctaColor: Color,
  ctaTextColor: Color,
): @Composable BoxScope.() -> Unit {
  return {
    // Starts hidden so the enter slide runs once the delay effect flips it to true.
    val visible = remember { mutableStateOf(false) }
    val bannerHeight = 68.dp

    // Keyed on Unit, so the delay runs once per time this content enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
      StoreOverlayDelayEffect(delayBeforeDisplay, visible)
    }

    // Both slides use the full height as the offset, so the banner enters from and leaves toward
    // the bottom edge, taking 800 ms in and 500 ms out.
    AnimatedVisibility(
      visible = visible.value,
      modifier = Modifier.align(alignment).padding(padding),
      enter = slideInVertically(animationSpec = tween(800)) { it },
      exit = slideOutVertically(animationSpec = tween(500)) { it },
    ) {
      // The shared visible state is passed down so the panel can hide the banner itself, which
      // plays the exit slide.
      StoreOverlayPanel(
        bannerHeight = bannerHeight,
        isDismissable = isDismissable,
        onDismiss = onDismiss,
        visible = visible,
        icon = icon,
        ctaColor = ctaColor,
        ctaTextColor = ctaTextColor,
        onCtaClick = onCtaClick,
        name = name,
        description = description,
        ctaText = ctaText,
      )
    }
  }
}

/**
 * Drag-to-dismiss for the store overlay. Dragging past [dismissThresholdFraction] of the banner height dismisses.
 */
private fun Modifier.dragDismissable(
  bannerHeight: Dp,
  dismissThresholdFraction: Float = 0.5f,
  onDismiss: () -> Unit,
): Modifier = composed {
  // Kept across recompositions so a partial drag offset is not reset to zero while the finger is
  // still down.
  val offsetY = remember { Animatable(0f) }
  val bannerHeightPx = with(LocalDensity.current) { bannerHeight.toPx() }
  // With the default fraction of 0.5 and a 68 dp banner, a drag of 34 dp (in pixels at the current
  // density) triggers dismissal.
  val threshold = bannerHeightPx * dismissThresholdFraction
  val scope = rememberCoroutineScope()

  // The offset is applied before the pointer input, so the banner itself moves with the drag.
  this
      .offset { IntOffset(0, offsetY.value.roundToInt()) }
      .pointerInput(Unit) {
        // The pointer input is keyed on Unit and is not restarted when threshold or onDismiss
        // change later.
        StoreOverlayDragGesture(
          offsetY = offsetY,
          threshold = threshold,
          onDismiss = onDismiss,
          scope = scope,
          bannerHeightPx = bannerHeightPx,
        )
      }
}
