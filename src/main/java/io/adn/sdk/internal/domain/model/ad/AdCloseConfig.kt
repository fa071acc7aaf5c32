/*
 * Holds close-button settings for an ad creative. It implements ButtonConfig so position, size and
 * color sit alongside other buttons, and every field has a default.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.LayoutPosition

/**
 * Type and position defaults come from LayoutConfigDefaults.
 */
data class AdCloseConfig(
    val type: CloseButtonType = LayoutConfigDefaults.CLOSE_TYPE,
    val delay: Int = 5,
    val clickableRatio: Float = 1.0f,
    override val position: LayoutPosition = LayoutConfigDefaults.CLOSE_POSITION,
    override val size: Int = 26,
    override val color: Int = 0xFF000000.toInt(),
    val closeButtonAlpha: Float = 1f
) : ButtonConfig
