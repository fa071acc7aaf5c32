/*
 * Small conversions from ad config values and Coil image results to Compose types.
 */
package io.adn.sdk.internal.ui.utils

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import io.adn.sdk.internal.domain.model.ui.LayoutPosition

/**
 * Maps to Start and End, not Left and Right, so the corners swap in right-to-left layouts.
 */
internal fun LayoutPosition.toAlignment(): Alignment =
    when (this) {
        LayoutPosition.TopLeft -> Alignment.TopStart
        LayoutPosition.TopRight -> Alignment.TopEnd
        LayoutPosition.BottomLeft -> Alignment.BottomStart
        LayoutPosition.BottomRight -> Alignment.BottomEnd
    }

/**
 * An ARGB colour as the ad config gives it.
 */
internal fun Int.toColor(): Color = Color(this)

/**
 * A square of this many dp.
 */
internal fun Int.toDpSize(): DpSize = DpSize(this.dp, this.dp)

/**
 * A throwable with a null message falls back to its toString, so the result is never null.
 */
internal fun AsyncImagePainter.State.Error.message(): String =
    result.throwable.message ?: result.throwable.toString()
