package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.internal.domain.model.ui.LayoutPosition

/**
 * The video progress bar.
 */
data class AdProgressConfig(
    val enabled: Boolean = true,
    val position: LayoutPosition = LayoutConfigDefaults.PROGRESS_BAR_POSITION,
    val color: Int = 0xFFFF0000.toInt(),
)
