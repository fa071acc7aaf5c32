/*
 * Renders an ad's close control in one of four styles, each held back by a countdown of the
 * configured delay. closeButton turns an AdCloseConfig into a BoxScope lambda that places
 * CloseButton at the config's position. CloseButton converts the delay from seconds to
 * milliseconds, runs a lifecycle-tied countdown only when that delay is positive, and picks a
 * private renderer by button type. Each renderer gets the time or fraction left and decides
 * whether the button is hidden, disabled or clickable.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.sp
import io.adn.sdk.internal.common.utils.SECOND_MILLIS
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.lifecycle.rememberLifecycleCountdownState
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.defaultButtonBackground
import io.adn.sdk.internal.ui.utils.toAlignment
import io.adn.sdk.internal.ui.utils.toColor
import io.adn.sdk.internal.ui.utils.toDpSize

/**
 * The result has a BoxScope receiver because Modifier.align needs one, so the caller must invoke
 * the lambda inside a Box.
 */
@Composable
internal fun closeButton(
    config: AdCloseConfig,
    onClick: () -> Unit,
    iconId: Int = io.adn.sdk.R.drawable.adn_ic_close,
    onOutsideClick: () -> Unit,
    closeButtonText: String,
): @Composable (BoxScope.() -> Unit) = {
    CloseButton(
        type = config.type,
        delay = config.delay,
        onClick = onClick,
        onOutsideClick = onOutsideClick,
        clickableRatio = config.clickableRatio,
        modifier =
            Modifier
                .align(config.position.toAlignment())
                .padding(UIConstants.ICON_BUTTON_PADDING),
        size = config.size.toDpSize(),
        color = config.color.toColor(),
        iconId = iconId,
        closeButtonText = closeButtonText,
    )
}

@Composable
internal fun CloseButton(
    type: CloseButtonType,
    delay: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
    clickableRatio: Float = 1f,
    modifier: Modifier,
    color: Color,
    size: DpSize,
    disabledColor: Color = UIConstants.ICON_BUTTON_COLOR_DISABLED,
    progressColor: Color = UIConstants.COUNTDOWN_PROGRESS_COLOR,
    iconId: Int = io.adn.sdk.R.drawable.adn_ic_close,
    closeButtonText: String,
) {
    // The delay is in seconds, so 5 becomes 5000 ms. A zero or negative delay skips every
    // countdown below and counts as nothing left, so the button is usable at once.
    val delayMillis = delay * SECOND_MILLIS
    Box(modifier = modifier) {
        when (type) {
            CloseButtonType.CountdownWithClose -> {
                // Ticks once per second, because the renderer shows only whole seconds.
                val timeLeft = if (delayMillis > 0) countdownTimeLeft(delayMillis, SECOND_MILLIS) else 0L
                CloseTextButton(
                    timeLeft = timeLeft,
                    color = color,
                    size = size,
                    iconId = iconId,
                    onClick = onClick,
                    onOutsideClick = onOutsideClick,
                    clickableRatio = clickableRatio,
                )
            }

            CloseButtonType.ProgressbarWithClose -> {
                // Fraction of the delay still remaining
                val progress =
                    if (delayMillis > 0) {
                        // Ticks every 200 ms, finer than the other styles, so the ring moves
                        // often. For example, 3000 ms left of a 5000 ms delay gives 0.6, and the
                        // value falls toward 0 as time runs out.
                        val timeLeft = countdownTimeLeft(delayMillis, 200)
                        timeLeft.toFloat() / delayMillis.toFloat()
                    } else {
                        0f
                    }
                ProgressCloseButton(
                    progress = progress,
                    color = color,
                    disabledColor = disabledColor,
                    progressColor = progressColor,
                    size = size,
                    iconId = iconId,
                    onClick = onClick,
                    onOutsideClick = onOutsideClick,
                    clickableRatio = clickableRatio,
                )
            }
            // Same one-second countdown as the text style, but nothing is drawn while it runs.
            CloseButtonType.SimpleCross -> {
                val timeLeft = if (delayMillis > 0) countdownTimeLeft(delayMillis, SECOND_MILLIS) else 0L
                InvisibleCloseButton(
                    timeLeft = timeLeft,
                    iconId = iconId,
                    color = color,
                    size = size,
                    clickableRatio = clickableRatio,
                    onClick = onClick,
                    onOutsideClick = onOutsideClick,
                )
            }
            // Only the tap handler is passed on here; onOutsideClick and clickableRatio are not
            // used by this style.
            CloseButtonType.GoToStore -> {
                val timeLeft = if (delayMillis > 0) countdownTimeLeft(delayMillis, SECOND_MILLIS) else 0L
                GoToStoreCloseButton(
                    timeLeft = timeLeft,
                    color = color,
                    size = size,
                    text = closeButtonText,
                    onClick = onClick,
                )
            }
        }
    }
}

/**
 * Builds the countdown state from the duration and tick interval, runs LifecycleCountdown on it,
 * and returns its current timeLeft as read during this composition.
 */
@Composable
private fun countdownTimeLeft(
    durationMillis: Long,
    intervalMillis: Long,
): Long {
    val state = rememberLifecycleCountdownState(durationMillis, intervalMillis)
    LifecycleCountdown(state)
    return state.timeLeft
}

@Composable
private fun CloseTextButton(
    timeLeft: Long,
    color: Color,
    size: DpSize,
    clickableRatio: Float,
    iconId: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
) {
    // Integer division drops the fraction, so 2500 ms shows 2 and anything under 1000 ms gives 0,
    // which swaps the number for the close icon.
    val time = (timeLeft / SECOND_MILLIS).toInt()
    if (time == 0) {
        GenericIconButton(
            iconId = iconId,
            onClick = onClick,
            onOutsideClick = onOutsideClick,
            enabled = true,
            color = color,
            size = size,
            clickableRatio = clickableRatio,
        )
    } else {
        // While counting down, only the number sits in the styled background, and no click handler
        // is attached, so taps do nothing yet.
        Box(
            modifier = defaultButtonBackground(Modifier.size(size)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = time.toString(),
                color = color,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun ProgressCloseButton(
    progress: Float,
    color: Color,
    disabledColor: Color,
    progressColor: Color,
    size: DpSize,
    clickableRatio: Float,
    iconId: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
) {
    // Animates toward each new progress value so the ring sweeps smoothly between the 200 ms ticks
    // instead of jumping.
    val progressAnimated by animateFloatAsState(
        targetValue = progress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        label = "",
    )

    // Checks the raw progress, not the animated value, so the button becomes enabled as soon as
    // the countdown ends, even if the ring is still animating down.
    val showCloseButton = progress == 0f
    Box(contentAlignment = Alignment.Center) {
        // The icon is always drawn and is greyed out with disabledColor until the countdown ends.
        GenericIconButton(
            modifier = Modifier,
            iconId = iconId,
            size = size,
            color = if (showCloseButton) color else disabledColor,
            enabled = showCloseButton,
            onClick = onClick,
            onOutsideClick = onOutsideClick,
            clickableRatio = clickableRatio,
        )
        // The ring is made larger than the icon by one stroke width in each direction so the
        // stroke surrounds the icon. For example, a 24dp icon with a 2dp stroke gives a 26dp ring.
        val strokeWidth = DpSize(UIConstants.COUNTDOWN_STROKE_SIZE, UIConstants.COUNTDOWN_STROKE_SIZE)
        CircularProgressIndicator(
            progress = { progressAnimated },
            modifier = Modifier.size(size + strokeWidth),
            color = progressColor,
            strokeWidth = UIConstants.COUNTDOWN_STROKE_SIZE,
        )
    }
}

@Composable
private fun InvisibleCloseButton(
    timeLeft: Long,
    iconId: Int,
    color: Color,
    size: DpSize,
    clickableRatio: Float,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
) {
    // Until the countdown reaches zero, nothing is composed, so there is no visible icon and no
    // tap target.
    val showCloseButton = timeLeft == 0L
    if (showCloseButton) {
        GenericIconButton(
            iconId = iconId,
            color = color,
            size = size,
            enabled = true,
            clickableRatio = clickableRatio,
            onClick = onClick,
            onOutsideClick = onOutsideClick,
        )
    }
}

@Composable
private fun GoToStoreCloseButton(
    timeLeft: Long,
    color: Color,
    size: DpSize,
    text: String,
    onClick: () -> Unit,
) {
    // Shown only once no time is left; before that, this style takes up no space.
    val showCloseButton = timeLeft == 0L
    if (showCloseButton) {
        // Only the height of size is used, and the text button sizes its own width.
        GenericTextButton(
            text = text,
            color = color,
            height = size.height,
            enabled = true,
            onClick = onClick,
        )
    }
}
