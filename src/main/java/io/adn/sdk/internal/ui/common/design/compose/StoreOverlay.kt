/*
 * Builds a store banner that a caller places inside a Box: both storeOverlay functions return
 * BoxScope content, and the internal one only maps a PromotedAppUiState and AdCtaConfig onto the
 * public one. That content keeps a remembered visible flag, sets it through
 * StoreOverlayDelayEffect after the delay, and lets AnimatedVisibility slide StoreOverlayPanel in
 * and out from below. A dismissable panel attaches dragDismissable, whose gesture handler moves an
 * Animatable offset and, past half the banner height, clears the same visible flag and notifies
 * the caller.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import coil.compose.AsyncImage

import io.adn.sdk.internal.common.utils.SECOND_MILLIS
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.fullscreen.model.icon
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.noRippleClickable
import io.adn.sdk.internal.ui.utils.toColor

import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
internal fun storeOverlay(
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
 * Returns a lambda instead of drawing directly, so the caller must invoke it within a BoxScope;
 * Modifier.align below depends on that scope.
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
    val visible = remember { mutableStateOf(false) }
    // One height feeds the panel, the icon size and the drag threshold, so all three stay in step.
    val bannerHeight = 68.dp

    // Keyed on Unit, so the delay runs once when this content enters composition and a new
    // delayBeforeDisplay does not restart it.
    LaunchedEffect(Unit) {
      StoreOverlayDelayEffect(delayBeforeDisplay, visible)
    }

    // Each slide offsets by the content's full height ({ it }), so the banner enters from and
    // leaves to just below its own position, taking 800 ms in and 500 ms out.
    AnimatedVisibility(
      visible = visible.value,
      modifier = Modifier.align(alignment).padding(padding),
      enter = slideInVertically(animationSpec = tween(800)) { it },
      exit = slideOutVertically(animationSpec = tween(500)) { it },
    ) {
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
  // Holds the downward drag in pixels; 0 is the resting position.
  val offsetY = remember { Animatable(0f) }
  val bannerHeightPx = with(LocalDensity.current) { bannerHeight.toPx() }
  // With the default fraction, a 68 dp banner at density 2 is 136 px, giving a 68 px threshold.
  val threshold = bannerHeightPx * dismissThresholdFraction
  // The drag callbacks are not suspending, so the snap and animate calls are launched in this
  // composition-bound scope.
  val scope = rememberCoroutineScope()

  // Offset comes first so the background and click area added by later modifiers move with the
  // drag; pointerInput is keyed on Unit, so it keeps the threshold, height and callback read when
  // it first started.
  this
      .offset { IntOffset(0, offsetY.value.roundToInt()) }
      .pointerInput(Unit) {
        StoreOverlayDragGesture(
          offsetY = offsetY,
          threshold = threshold,
          onDismiss = onDismiss,
          scope = scope,
          bannerHeightPx = bannerHeightPx,
        )
      }
}

/**
 * Waits the configured delay in seconds, then shows the overlay; a negative delay shows it at
 * once.
 */
internal suspend fun StoreOverlayDelayEffect(delayBeforeDisplay: Double, visible: MutableState<Boolean>) {
  // A zero delay also skips the wait; the seconds value is scaled by SECOND_MILLIS and truncated
  // to a Long.
  if (delayBeforeDisplay > 0) delay((delayBeforeDisplay * SECOND_MILLIS).toLong())
  visible.value = true
}

/**
 * The banner: app icon, name and description, then the CTA. A dismissable banner can be dragged
 * down to hide it.
 */
@Composable
internal fun StoreOverlayPanel(
  bannerHeight: Dp,
  isDismissable: Boolean,
  onDismiss: () -> Unit,
  visible: MutableState<Boolean>,
  icon: String?,
  ctaColor: Color,
  ctaTextColor: Color,
  onCtaClick: () -> Unit,
  name: String?,
  description: String?,
  ctaText: String,
) {
  // Clears the visible flag first so AnimatedVisibility plays its exit slide, then informs the
  // caller.
  val dismiss = {
    visible.value = false
    onDismiss()
  }
  // When not dismissable, no drag handling is attached; the whole white card is also a tap target
  // for the CTA callback.
  Row(
    modifier = Modifier
      .then(if (isDismissable) Modifier.dragDismissable(bannerHeight, onDismiss = dismiss) else Modifier)
      .fillMaxWidth()
      .height(bannerHeight)
      .background(Color.White, RoundedCornerShape(12.dp))
      .noRippleClickable(onClick = onCtaClick)
      .padding(horizontal = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(10.dp),
  ) {
    icon?.let {
      // Sized to the banner height less 20 dp, which is 48 dp at 68 dp; nothing is drawn when icon
      // is null.
      AsyncImage(
        model = it,
        contentDescription = null,
        modifier = Modifier.size(bannerHeight - 20.dp).clip(RoundedCornerShape(8.dp)),
      )
    }
    // Weight 1 gives the text the width left between the icon and the CTA pill; a null name or
    // description is simply not drawn.
    Column(modifier = Modifier.weight(1f)) {
      name?.let { Text(text = it, color = Color.Black, fontSize = 15.sp, maxLines = 1, fontWeight = FontWeight.Bold) }
      description?.let { Text(text = it, color = Color.DarkGray, fontSize = 12.sp, maxLines = 2) }
    }
    // The pill has its own clickable with the same callback, so a tap on it acts like a tap on the
    // card.
    Row(
      modifier = Modifier
        .background(ctaColor, RoundedCornerShape(16.dp))
        .noRippleClickable(onClick = onCtaClick)
        .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
      StoreOverlayCtaText(ctaText = ctaText, ctaTextColor = ctaTextColor)
    }
  }
}

/**
 * Follows vertical drags downward only. On release past [threshold] the banner slides out and
 * [onDismiss] runs; otherwise it springs back.
 */
internal suspend fun PointerInputScope.StoreOverlayDragGesture(
  offsetY: Animatable<Float, AnimationVector1D>,
  threshold: Float,
  onDismiss: () -> Unit,
  scope: CoroutineScope,
  bannerHeightPx: Float,
) {
  // Upward motion is clamped at 0 by coerceAtLeast, so the banner never rises above rest;
  // consuming each change keeps parent handlers from also receiving the drag.
  detectVerticalDragGestures(
    onDragEnd = {
      scope.launch {
        // With a 68 px threshold, release at 80 px slides to 136 px and then calls onDismiss;
        // release at 50 px returns to 0.
        if (offsetY.value > threshold) {
          offsetY.animateTo(bannerHeightPx)
          onDismiss()
        } else {
          offsetY.animateTo(0f)
        }
      }
    },
    onVerticalDrag = { change, dragAmount ->
      change.consume()
      scope.launch { offsetY.snapTo((offsetY.value + dragAmount).coerceAtLeast(0f)) }
    },
  )
}
